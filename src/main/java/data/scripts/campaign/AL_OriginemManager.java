/*
 * Creates the Originem character once, stores it in the sector's persistent data under ORI_KEY,
 * and exposes static accessors that every caller goes through. The supply and sponsor month
 * records live in that person's memory, so they are saved with the sector. The static getters
 * assume the constructor has already run; before that, getOriginem returns whatever the persistent
 * map holds for the key.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;

import data.scripts.utils.AL.visual.SpriteUtils;

/**
 * 用于存储和管理起源的管理器
 */
public final class AL_OriginemManager implements EveryFrameScript {
    private static final String ORI_KEY = "Originem";
    private static final String HUNT_KEY = "AL_HuntImmo_Event";
    // 可在Unos见到起源的日期
    private static final int DAY_IN_UNOS = 7;

    /**
     * Each construction builds a fresh person and overwrites any stored under ORI_KEY, resetting
     * both month records and the clone flag.
     */
    public AL_OriginemManager(){
        PersonAPI person = initOriginem();
        Global.getSector().getPersistentData().put(ORI_KEY, person);
    }

    /**
     * 返回起源对象
     * @return 起源对象
     */
    public static PersonAPI getOriginem(){
        return (PersonAPI) Global.getSector().getPersistentData().get(ORI_KEY);
    }

    /**
     * 返回玩家上次申请补给的月份
     * @return 玩家起源补给的记录月份
     */
    public static int getSupplyMonthRecord(){
        // Unboxing the stored Integer depends on initOriginem having seeded "$supplyMonthRecord";
        // a missing key would fail here.
        return (int) getOriginem().getMemoryWithoutUpdate().get("$supplyMonthRecord");
    }

    /**
     * 设置玩家上次申请补给的月份
     * @param month 玩家起源补给的记录月份
     */
    public static void setSupplyMonthRecord(int month){
        getOriginem().getMemoryWithoutUpdate().set("$supplyMonthRecord", month);
    }

    public static int getSponsorMonthRecord(){
        return (int) getOriginem().getMemoryWithoutUpdate().get("$sponsorMonthRecord");
    }

    public static void setSponsorMonthRecord(int month){
        getOriginem().getMemoryWithoutUpdate().set("$sponsorMonthRecord", month);
    }

    /**
     * @return 可在Unos见到起源的日期
     */
    public static int getDayInUnos(){
        return DAY_IN_UNOS;
    }

    /**
     * @return 配置好的可供使用的起源实例
     */
    private PersonAPI initOriginem(){
        PersonAPI person = Global.getFactory().createPerson();
        person.setName(new FullName("Truth", "Originem", FullName.Gender.MALE));
        person.setFaction("approlight");
        person.setRankId("originem");
        person.setPostId("originem");
        person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_Originem"));
        person.setPersonality("steady");
        // Both month records start at 0, so the first supply claim and the first sponsorship are
        // not blocked by the month check.
        person.getMemoryWithoutUpdate().set("$supplyMonthRecord", 0);
        person.getMemoryWithoutUpdate().set("$sponsorMonthRecord", 0);
        person.getMemoryWithoutUpdate().set("$isCloneGived", false);
        return person;
    }

    @Override
    public boolean isDone() {
        // Never reports done, so once added the script stays registered; advance does nothing.
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    @Override
    public void advance(float amount) {

    }
}
