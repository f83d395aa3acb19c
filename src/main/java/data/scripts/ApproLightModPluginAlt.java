/*
 * Hooks the mod into the game's lifecycle. On application start it loads configuration and data
 * tables and sets up shaders. On a new game it generates the Agustin system, then loads people and
 * random data once the economy exists. On every game load it registers the campaign plugin,
 * per-frame scripts, a campaign listener, three bar events and the clue intel. It also tells the
 * save serializer about the mod's campaign classes, and it picks custom AI for one autofire weapon
 * and a fixed set of missiles, leaving every other weapon and missile to other plugins.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;
import com.thoughtworks.xstream.XStream;
import data.scripts.campaign.AL_CampaignManager;
import data.scripts.campaign.AL_CampaignPlugin;
import data.scripts.campaign.AL_ChaosCrackFleetManager;
import data.scripts.campaign.AL_ChaosCrackInteraction;
import data.scripts.campaign.AL_FleetManager;
import data.scripts.campaign.AL_OriginemCloneManager;
import data.scripts.campaign.AL_OriginemManager;
import data.scripts.campaign.boc.BC_FactionManager;
import data.scripts.campaign.clues.AL_ClueData;
import data.scripts.campaign.events.bars.AL_LaplaceBarEvent2Creator;
import data.scripts.campaign.events.bars.AL_LaplaceBarEventCreator;
import data.scripts.campaign.events.bars.AL_LockBoxBarEventCreator;
import data.scripts.campaign.il.IL_FleetFactory;
import data.scripts.campaign.intel.AL_CluesIntel;
import data.scripts.campaign.submarkets.AL_MilitarySubmarketPlugin;
import data.scripts.shaders.AL_CombatShader;
import data.scripts.shaders.AL_NoiseGlowShader;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.advanced.MyBaseModPlugin;
import data.scripts.utils.AL.visual.CustomShader;
import data.scripts.utils.AL_Contacts;
import data.scripts.utils.AL_RandomData;
import data.scripts.weapons.ai.AL_DeityGunAI;
import data.scripts.weapons.ai.AL_MissileAI;
import data.scripts.world.systems.Agustin;
import org.dark.shaders.util.ShaderLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApproLightModPluginAlt extends MyBaseModPlugin {
    /**
     * Weapon id that gets AL_DeityGunAI as its autofire AI; it is compared against
     * WeaponAPI.getId().
     */
    public static final String DEITY_GUN_ID = "AL_deitygun";
    /**
     * The mod's guided missiles; the mana motes get their own AI where they are launched.
     */
    public static final Set<String> GUIDED_MISSILE_IDS = new HashSet<>(Arrays.asList("AL_thunder_mrm", "AL_lighter_torp", "AL_unstablemissile_srm"));

    /**
     * Filled in onApplicationLoad and shared through getCustomShaders; the noise glow shader is
     * added whether or not the combat shader is enabled.
     */
    private static final List<CustomShader> CUSTOM_SHADERS = new ArrayList<>();

    public static List<CustomShader> getCustomShaders() {
        return CUSTOM_SHADERS;
    }

    @Override
    public void onApplicationLoad() throws Exception {
        // Config is loaded first because the shader branch below reads it.
        ModConfig.load();
        AL_ChaosCrackInteraction.loadPrimeInfo();
        IL_FleetFactory.loadILVariantEntries();
        AL_MilitarySubmarketPlugin.loadNexusLimitation();
        AL_ClueData.loadClues();

        // ShaderLib is initialised only when shaders are enabled in the config, so AL_CombatShader
        // is registered with it only then.
        if (ModConfig.isShaderEnabled()) {
            ShaderLib.init();
            ShaderLib.addShaderAPI(new AL_CombatShader());
        }
        CUSTOM_SHADERS.add(new AL_NoiseGlowShader());
    }

    @Override
    public void onNewGame() {
        // Runs once when a new sector is created, before the economy is loaded.
        new Agustin().generate(Global.getSector());
    }

    @Override
    public void onNewGameAfterEconomyLoad() {
        AL_Contacts.loadImportantPeople();
        AL_RandomData.load();
    }

    @Override
    public void onGameLoad(boolean newGame) {
        // onGameLoad runs for new and loaded games alike, so everything registered here is
        // requested again on each load.
        registerCampaignPlugin(new AL_CampaignPlugin());
        addEveryFrameScriptIfNeeded(AL_CampaignManager.class, false);
        addEveryFrameScriptIfNeeded(AL_FleetManager.class, false);
        addEveryFrameScriptIfNeeded(AL_OriginemManager.class, false);
        addEveryFrameScriptIfNeeded(BC_FactionManager.class, false);
        addCampaignEventListenerIfNeeded(AL_OriginemCloneManager.class, false);

        // The bar event manager of the current sector; each creator class is offered to it through
        // addBarEventIfNeeded.
        BarEventManager bar = BarEventManager.getInstance();
        addBarEventIfNeeded(bar, AL_LaplaceBarEventCreator.class);
        addBarEventIfNeeded(bar, AL_LaplaceBarEvent2Creator.class);
        addBarEventIfNeeded(bar, AL_LockBoxBarEventCreator.class);

        AL_CluesIntel.addIntelIfNeeded();
    }

    @Override
    public void configureXStream(XStream x) {
        // Each manager configures its own serialized classes; BC_FactionManager's hook is named
        // confirmXStream.
        AL_ChaosCrackFleetManager.configureXStream(x);
        AL_RandomData.configureXStream(x);
        BC_FactionManager.confirmXStream(x);
    }

    @Override
    public PluginPick<AutofireAIPlugin> pickWeaponAutofireAI(WeaponAPI weapon) {
        // Matches on the weapon's id, so every mounted copy of the weapon gets its own
        // AL_DeityGunAI.
        if (DEITY_GUN_ID.equals(weapon.getId())) {
            return new PluginPick<AutofireAIPlugin>(new AL_DeityGunAI(weapon), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        }
        // Returning null makes no pick, so the game or another plugin chooses the AI.
        return null;
    }

    @Override
    public PluginPick<MissileAIPlugin> pickMissileAI(MissileAPI missile, ShipAPI launchingShip) {
        // Keyed on the missile's projectile spec id, not the weapon id; the launching ship is
        // handed to AL_MissileAI too.
        if (GUIDED_MISSILE_IDS.contains(missile.getProjectileSpecId())) {
            return new PluginPick<MissileAIPlugin>(new AL_MissileAI(missile, launchingShip), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        }
        return null;
    }
}
