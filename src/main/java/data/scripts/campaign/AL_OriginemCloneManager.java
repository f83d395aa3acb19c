/*
 * Turns officers of the approlight faction into clones at random and tags every person it has
 * already judged. When the player opens such a market, a deferred callback rolls each eligible
 * person at 33% if hireable or 10% otherwise (100% in dev mode), and when such a fleet spawns each
 * non-default captain is rolled at 20%. The presence of the $oriClone memory key is the processed
 * marker: true means clone, false means kept, and either value makes checkReplaceable reject the
 * person from then on. Clone types come from a picker weighted by each CloneType's rarity.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.ids.Personalities;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.impl.campaign.ids.Skills;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.structure.everyframe.WaitScript;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.List;
import java.util.UUID;

/**
 * 市场或舰队内的军官有概率被克隆替代，并设置$oriClone标记
 */
public class AL_OriginemCloneManager extends BaseCampaignEventListener {

	public final static String MEM_KEY_ORI_CLONE = "$oriClone";
	public final static String MEM_KEY_ORI_CLONE_TYPE = "$oriCloneType";
	private final static WeightedRandomPicker<String> MALE_CLONE_PORTRAITS_PICKER = new WeightedRandomPicker<>();
	private final static WeightedRandomPicker<String> FEMALE_CLONE_PORTRAITS_PICKER = new WeightedRandomPicker<>();
	private final static WeightedRandomPicker<String> CLONE_PERSONALITIES_PICKER = new WeightedRandomPicker<>();
	/**
	 * Built once in the static block below from every CloneType's rarity, so adding an enum
	 * constant adds it to the draw.
	 */
	private final static WeightedRandomPicker<CloneType> CLONE_TYPE_PICKER = new WeightedRandomPicker<>();

	static {
		MALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_m00");
		MALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_m01");
		MALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_m02");
		FEMALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_f00");
		FEMALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_f01");
		FEMALE_CLONE_PORTRAITS_PICKER.add("portraits_OriClone_f02");

		// The weights total 100, so each acts as a percentage; for example STEADY is picked 25% of
		// the time.
		CLONE_PERSONALITIES_PICKER.add(Personalities.TIMID, 10f);
		CLONE_PERSONALITIES_PICKER.add(Personalities.CAUTIOUS, 20f);
		CLONE_PERSONALITIES_PICKER.add(Personalities.STEADY, 25f);
		CLONE_PERSONALITIES_PICKER.add(Personalities.AGGRESSIVE, 25f);
		CLONE_PERSONALITIES_PICKER.add(Personalities.RECKLESS, 20f);

		for (CloneType type : CloneType.values()){
			// Total weight is 3.3, so each J type is drawn about 3% of the time, HTF and HTD about
			// 30% each, and HTC and HTCS about 15% each.
			CLONE_TYPE_PICKER.add(type, type.rarity);
		}
	}

	public AL_OriginemCloneManager() {
		super(false);
	}

	@Override
	public void reportPlayerOpenedMarket(MarketAPI market) {
		if (market.getFactionId().equals("approlight")){
			// Roll deferred through WaitScript with a 0.1 delay; the callback reads the market's
			// people when it runs, not when the market opens.
			WaitScript.add(0.1f, true, new WaitScript.WaitScriptCallback() {
				@Override
				public void run() {
					List<PersonAPI> peopleCopy = market.getPeopleCopy();
					for (PersonAPI person : peopleCopy) {
						MemoryAPI memory = person.getMemoryWithoutUpdate();
						if (checkReplaceable(person)) {
							float chance = memory.is("$ome_hireable", true) ? 0.33f : 0.1f;
							if (Global.getSettings().isDevMode()) chance = 1f;
							if (MyMath.rollChance(chance)) {
								replaceByClone(person);
							} else {
								// Losing the roll still tags the person, so reopening the market
								// does not give them another chance.
								tagIrreplaceable(person);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void reportFleetSpawned(CampaignFleetAPI fleet) {
		if (fleet.getFaction().getId().equals("approlight")){
			for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
				// Default captains are skipped, so only real officers can be rolled.
				if (!member.getCaptain().isDefault()){
					PersonAPI person = member.getCaptain();
					if (checkReplaceable(person)) {
						float chance = 0.2f;
						if (MyMath.rollChance(chance)) {
							replaceByClone(person);
						} else {
							tagIrreplaceable(person);
						}
					}
				}
			}
		}
	}

	public static void tagClone(PersonAPI person, CloneType type){
		person.getMemoryWithoutUpdate().set(MEM_KEY_ORI_CLONE, true);
		person.getMemoryWithoutUpdate().set(MEM_KEY_ORI_CLONE_TYPE, type.typeName);
	}

	public static void tagIrreplaceable(PersonAPI person){
		// Writing false instead of removing the key keeps checkReplaceable rejecting the person,
		// while isClone stays false.
		person.getMemoryWithoutUpdate().set(MEM_KEY_ORI_CLONE, false);
	}

	public static void untagClone(PersonAPI person){
		// Removes both keys, so the person becomes eligible for the roll again.
		person.getMemoryWithoutUpdate().unset(MEM_KEY_ORI_CLONE);
		person.getMemoryWithoutUpdate().unset(MEM_KEY_ORI_CLONE_TYPE);
	}

	public static boolean isClone(PersonAPI person){
		return person.getMemoryWithoutUpdate().is(MEM_KEY_ORI_CLONE, true);
	}

	public static CloneType getCloneType(PersonAPI person){
		String type = person.getMemoryWithoutUpdate().getString(MEM_KEY_ORI_CLONE_TYPE);
		// Null when the person has no stored type; an unknown stored name also gives null through
		// getTypeByName.
		if (type == null) return null;

		return CloneType.getTypeByName(type);
	}

	public static FullName generateCloneName(CloneType type, FullName.Gender gender){
		// First name is the type name plus the first four characters of a random UUID, for example
		// "HTD-3f9a", with "Originem" as the last name.
		return new FullName(type.typeName + "-" + UUID.randomUUID().toString().substring(0, 4), "Originem", gender);
	}

	public static boolean checkReplaceable(PersonAPI person){
		MemoryAPI memory = person.getMemoryWithoutUpdate();
		ImportantPeopleAPI ip = Global.getSector().getImportantPeople();

		// Anyone already carrying the clone key, clone or kept, is rejected, as are AI cores, the
		// player and people registered in the important-people list.
		return !memory.contains(AL_OriginemCloneManager.MEM_KEY_ORI_CLONE)
				&& !person.isAICore()
				&& !person.isPlayer()
				&& !ip.containsPerson(person);
	}

	public static void replaceByClone(PersonAPI person){
		CloneType type = CLONE_TYPE_PICKER.pick();
		// Tagged first, so the person counts as processed before the new appearance is applied.
		AL_OriginemCloneManager.tagClone(person, type);

		String portraitId = "";
		FullName.Gender gender = person.getGender();
		switch (gender){
			case MALE:
				portraitId = MALE_CLONE_PORTRAITS_PICKER.pick();
				break;
			case FEMALE:
				portraitId = FEMALE_CLONE_PORTRAITS_PICKER.pick();
				break;
			// A person without a fixed gender gets a coin-flip between the male and female
			// portrait pools.
			case ANY:
				if (MyMath.RANDOM.nextBoolean()){
					portraitId = MALE_CLONE_PORTRAITS_PICKER.pick();
				}else {
					portraitId = FEMALE_CLONE_PORTRAITS_PICKER.pick();
				}
		}

		person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", portraitId));
		// The name keeps the original gender value, even when the portrait came from the coin
		// flip.
		person.setName(AL_OriginemCloneManager.generateCloneName(type, gender));
		person.setPersonality(CLONE_PERSONALITIES_PICKER.pick());
		person.getStats().setSkillLevel("AL_threadsynchronization", 1);
		person.setFaction("approlight");

		// Records the type on the person's stats as a flat +1 on a dynamic stat keyed "type_" plus
		// the type name, for example "type_HTC".
		person.getStats().getDynamic().getMod("type_" + type.typeName).modifyFlat("Test", 1);
	}

	/**
	 * 生成特殊的克隆军官
	 */
	public static PersonAPI generateSpecialCloneOfficer(){
		PersonAPI person = Global.getFactory().createPerson();
		person.setName(generateCloneName(CloneType.JA, FullName.Gender.FEMALE));
		person.setFaction("approlight");
		person.setRankId(Ranks.SPACE_MARSHAL);
		person.setPostId(Ranks.POST_OUTPOST_COMMANDER);
		person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_OriClone_Special"));
		WeightedRandomPicker<String> personalities = new WeightedRandomPicker<>();
		// Two equal default weights give AGGRESSIVE and STEADY a 50% chance each.
		personalities.add(Personalities.AGGRESSIVE);
		personalities.add(Personalities.STEADY);
		person.setPersonality(personalities.pick());
		Global.getFactory().createOfficerData(person);
		// Always the JA type and female, unlike replaceByClone, which draws the type.
		tagClone(person, CloneType.JA);
		person.getStats().setSkillLevel(Skills.TARGET_ANALYSIS, 2);
		person.getStats().setSkillLevel(Skills.SYSTEMS_EXPERTISE, 2);
		person.getStats().setSkillLevel("AL_threadsynchronization", 2);
		return person;
	}

	/**
	 * 克隆类型：名称、抽取权重、加成、舰船尺寸键
	 */
	public enum CloneType {
		JA("JA", 0.1f,5, "ts_j"),
		JB("JB", 0.1f,4, "ts_j"),
		JC("JC", 0.1f,3, "ts_j"),
		HTF("HTF", 1f, 5, "ts_htf"),
		HTD("HTD", 1f, 4, "ts_htd"),
		HTC("HTC", 0.5f, 3, "ts_htc"),
		HTCS("HTCS", 0.5f, 2, "ts_htcs");

		/**
		 * Name stored in memory and looked up again by getTypeByName; it also prefixes clone
		 * names.
		 */
		public String typeName;
		/**
		 * Relative draw weight used by CLONE_TYPE_PICKER, not a probability by itself.
		 */
		public float rarity;
		public float bonus;
		public String hullSizeKey;

		CloneType(String name, float rarity, float bonus, String hullSizeKey) {
			this.typeName = name;
			this.rarity = rarity;
			this.bonus = bonus;
			this.hullSizeKey = hullSizeKey;
		}

		public static CloneType getTypeByName(String name){
			for (CloneType cloneType : CloneType.values()) {
				// Exact, case-sensitive match against typeName; a null name here would throw.
				if (name.equals(cloneType.typeName)){
					return cloneType;
				}
			}
			return null;
		}
	}

}
