// Stand-in for the game engine's campaign fleet: members, officers, cargo, assignments (flown in a straight line), stats, buffs and hull mods.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.FleetInflater;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.HullModFleetEffect;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;
import com.fs.starfarer.api.impl.campaign.AICoreOfficerPluginImpl;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Fleet extends Entity implements CampaignFleetAPI, FleetDataAPI, MutableFleetStatsAPI, CampaignFleetAIAPI {
    /** An assignment as given: what, where and for how long. */
    public record Assignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays) {
    }

    public PersonAPI commander = new Person();
    public final List<FleetMemberAPI> members = new ArrayList<>();
    public final List<OfficerDataAPI> officers = new ArrayList<>();
    public final List<Assignment> assignments = new ArrayList<>();
    public final List<FleetEventListener> eventListeners = new ArrayList<>();
    public final List<DropData> dropRandom = new ArrayList<>();
    public final Set<String> abilities = new HashSet<>(), activeAbilities = new HashSet<>();
    public final Cargo cargo = new Cargo();
    public final MutableStat fuelUseHyperMult = new MutableStat(1f), fuelUseNormalMult = new MutableStat(1f);
    public final StatBonus maxBurnMod = new StatBonus(), sensorRangeMod = new StatBonus();
    public FleetInflater inflater;
    public boolean despawning, inflated, noFactionInName, transponderOn, syncNeeded;

    public Fleet(String id, String factionId) {
        super(id, id, "fleet", factionId);
    }

    /** Units a fleet flies in a day. */
    public static final float SPEED = 1000f;
    private float assignmentDays;

    @Override
    public void despawn() {
        despawn(CampaignEventListener.FleetDespawnReason.OTHER, null);
    }

    /** Leaves its location and tells its own listeners, the listener manager's fleet listeners and the sector's listeners. */
    public void despawn(CampaignEventListener.FleetDespawnReason reason, Object param) {
        if (expired) return;
        despawning = true;
        expired = true;
        if (location != null) location.getAllEntities().remove(this);
        for (FleetEventListener listener : fleetListeners()) listener.reportFleetDespawnedToListener(this, reason, param);
        for (CampaignEventListener listener : ((Sector) Global.getSector()).getAllListeners()) listener.reportFleetDespawned(this, reason, param);
    }

    /** The fleet's own listeners, then the listener manager's fleet listeners, as they stand now. */
    public List<FleetEventListener> fleetListeners() {
        List<FleetEventListener> all = new ArrayList<>(eventListeners);
        for (Object listener : ((Sector) Global.getSector()).listenerManager.listeners) {
            if (listener instanceof FleetEventListener l) all.add(l);
        }
        return all;
    }

    /**
     * Flies towards the first assignment's target; a go-to-and-despawn ends on arrival with a despawn, a go-to on
     * arrival, any other when its days are up. The player's fleet is moved by the test or host.
     */
    @Override
    public void advance(float amount) {
        super.advance(amount);
        if (!expired) advanceHullMods(amount);
        if (expired || assignments.isEmpty() || isPlayerFleet()) return;
        float days = Global.getSector().getClock().convertToDays(amount);
        Assignment current = assignments.get(0);
        Vector2f to = current.target().getLocation();
        float dist = Vector2f.sub(to, loc, null).length();
        float step = Math.min(dist, SPEED * days);
        if (dist > 0f) loc.set(loc.x + (to.x - loc.x) * step / dist, loc.y + (to.y - loc.y) * step / dist);
        boolean arrived = step >= dist;
        assignmentDays += days;
        if (arrived && current.assignment() == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN) {
            despawn(CampaignEventListener.FleetDespawnReason.REACHED_DESTINATION, null);
        } else if (assignmentDays >= current.maxDurationInDays() || arrived && current.assignment() == FleetAssignment.GO_TO_LOCATION) {
            assignments.remove(0);
            assignmentDays = 0f;
        }
    }

    /**
     * As the host does each frame: counts the members' buffs down, runs the hull mods of each member, then the fleet effect of
     * every hull mod that has one (whether or not a member has the mod), and syncs the fleet if its members changed.
     */
    private void advanceHullMods(float amount) {
        float days = Global.getSector().getClock().convertToDays(amount);
        for (FleetMemberAPI member : new ArrayList<>(members)) {
            ((FleetMember) member).buffs.advance(days);
            for (String id : new ArrayList<>(member.getVariant().getHullMods())) {
                HullModSpec spec = (HullModSpec) Global.getSettings().getHullModSpec(id);
                if (spec != null) spec.getEffect().advanceInCampaign(member, amount);
            }
        }
        for (HullModFleetEffect effect : fleetEffects()) {
            if (effect.withAdvanceInCampaign()) effect.advanceInCampaign(this);
        }
        syncIfNeeded();
    }

    private static List<HullModFleetEffect> fleetEffects() {
        Settings settings = (Settings) Global.getSettings();
        settings.getHullModSpec(""); // reads hull_mods.csv once
        List<HullModFleetEffect> effects = new ArrayList<>();
        for (HullModSpecAPI spec : settings.hullModSpecs.values()) {
            if (((HullModSpec) spec).getEffect() instanceof HullModFleetEffect effect) effects.add(effect);
        }
        return effects;
    }

    /** The fleet effects' onFleetSync, as the host calls it when the fleet is synced. */
    @Override
    public void forceSync() {
        syncNeeded = false;
        for (HullModFleetEffect effect : fleetEffects()) {
            if (effect.withOnFleetSync()) effect.onFleetSync(this);
        }
    }

    @Override
    public void addFleetMember(FleetMemberAPI member) {
        members.add(member);
        ((FleetMember) member).fleetData = this;
        syncNeeded = true;
    }

    @Override
    public FleetMemberAPI getFlagship() {
        for (FleetMemberAPI member : members) {
            if (member.isFlagship()) return member;
        }
        return members.isEmpty() ? null : members.get(0);
    }

    @Override
    public void setFlagship(FleetMemberAPI member) {
        for (FleetMemberAPI other : members) other.setFlagship(other == member);
    }

    /**
     * An AI core taking command of a member, as the host puts one in: the officer for the core's commodity id is made by
     * the plugin the first campaign plugin picks for it (else the host's own) and captains the member, if one is made.
     */
    public PersonAPI putAICoreInCommand(FleetMemberAPI member, String commodityId) {
        AICoreOfficerPlugin officerPlugin = new AICoreOfficerPluginImpl();
        for (CampaignPlugin plugin : ((Sector) Global.getSector()).plugins) {
            PluginPick<AICoreOfficerPlugin> pick = plugin.pickAICoreOfficerPlugin(commodityId);
            if (pick != null) {
                officerPlugin = pick.plugin;
                break;
            }
        }
        PersonAPI officer = officerPlugin.createPerson(commodityId, factionId, new Random());
        if (officer != null) member.setCaptain(officer);
        return officer;
    }

    @Override
    public void setFaction(String factionId, boolean includeCaptains) {
        setFaction(factionId);
        if (!includeCaptains) return;
        for (FleetMemberAPI member : members) {
            if (member.getCaptain() != null) member.getCaptain().setFaction(factionId);
        }
    }

    @Override
    public void inflateIfNeeded() {
        if (inflater != null && !inflated) inflater.inflate(this);
        inflated = true;
    }

    @Override
    public int getFleetPoints() {
        int points = 0;
        for (FleetMemberAPI member : members) points += member.getFleetPointCost();
        return points;
    }

    @Override public void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays) { assignments.add(new Assignment(assignment, target, maxDurationInDays)); }
    /**
     * The onCompletion script is dropped here and never runs, unlike the game, which runs it when
     * the assignment ends.
     */
    @Override public void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Script onCompletion) { addAssignment(assignment, target, maxDurationInDays); }
    /**
     * Here too the onCompletion script is dropped and never runs; the game runs it once the
     * assignment is done.
     */
    @Override public void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Script onCompletion) { assignments.add(0, new Assignment(assignment, target, maxDurationInDays)); assignmentDays = 0f; }
    @Override public void addDropRandom(DropData data) { dropRandom.add(data); }
    @Override public void addEventListener(FleetEventListener listener) { eventListeners.add(listener); }
    /**
     * Nothing is shown here; the game floats the text over the fleet for the given duration.
     */
    @Override public void addFloatingText(String text, Color color, float duration) { }
    @Override public void clearAssignments() { assignments.clear(); assignmentDays = 0f; }
    @Override public void deflate() { inflated = false; }
    @Override public CampaignFleetAIAPI getAI() { return this; }
    @Override public AbilityPlugin getAbility(String id) { return abilities.contains(id) ? () -> activeAbilities.contains(id) : null; }
    /**
     * Always null here, so the fleet is never in a battle; the game gives the battle the fleet is
     * fighting in.
     */
    @Override public BattleAPI getBattle() { return null; }
    @Override public CargoAPI getCargo() { return cargo; }
    @Override public PersonAPI getCommander() { return commander; }
    @Override public MutableCharacterStatsAPI getCommanderStats() { return commander.getStats(); }
    @Override public FleetDataAPI getFleetData() { return this; }
    @Override public Vector2f getLocationInHyperspace() { return getStarSystem() != null ? getStarSystem().getLocation() : loc; }
    /**
     * Here this is just a copy of the members; the game's copy also holds the members of fighter
     * wings.
     */
    @Override public List<FleetMemberAPI> getMembersWithFightersCopy() { return new ArrayList<>(members); }
    @Override public int getNumMembersFast() { return members.size(); }
    @Override public StatBonus getSensorRangeMod() { return sensorRangeMod; }
    @Override public MutableFleetStatsAPI getStats() { return this; }
    @Override public boolean hasAbility(String id) { return abilities.contains(id); }
    @Override public boolean isAIMode() { return !isPlayerFleet(); }
    @Override public boolean isDespawning() { return despawning; }
    @Override public boolean isEmpty() { return members.isEmpty(); }
    /** The current location is where the player's fleet is. */
    @Override public boolean isInCurrentLocation() { CampaignFleetAPI player = Global.getSector().getPlayerFleet(); return location != null && player != null && location == player.getContainingLocation(); }
    @Override public boolean isInflated() { return inflated; }
    @Override public boolean isPlayerFleet() { return this == com.fs.starfarer.api.Global.getSector().getPlayerFleet(); }
    @Override public boolean isStationMode() { return false; }
    @Override public boolean knowsWhoPlayerIs() { return transponderOn; }
    @Override public void removeAbility(String id) { abilities.remove(id); }
    @Override public void setCommander(PersonAPI commander) { this.commander = commander; }
    @Override public void setInflater(FleetInflater inflater) { this.inflater = inflater; }
    @Override public void setName(String name) { this.name = name; }
    @Override public void setNoFactionInName(boolean noFactionInName) { this.noFactionInName = noFactionInName; }
    @Override public void setTransponderOn(boolean on) { transponderOn = on; }

    // Fleet data.
    @Override public void removeFleetMember(FleetMemberAPI member) { syncNeeded |= members.remove(member); }
    @Override public void addOfficer(PersonAPI person) { officers.add(() -> person); }
    @Override public void removeOfficer(PersonAPI person) { officers.removeIf(officer -> officer.getPerson() == person); }
    @Override public void clear() { members.clear(); syncNeeded = true; }
    @Override public CampaignFleetAPI getFleet() { return this; }
    @Override public List<FleetMemberAPI> getMembersListCopy() { return new ArrayList<>(members); }
    @Override public List<OfficerDataAPI> getOfficersCopy() { return new ArrayList<>(officers); }
    @Override public void setSyncNeeded() { syncNeeded = true; }
    @Override public void syncIfNeeded() { if (syncNeeded) forceSync(); }
    /**
     * Does nothing here, so members keep the order they were added in; the game's sort reorders
     * them.
     */
    @Override public void sort() { }

    // Fleet stats.
    @Override public MutableStat getFuelUseHyperMult() { return fuelUseHyperMult; }
    @Override public MutableStat getFuelUseNormalMult() { return fuelUseNormalMult; }
    @Override public StatBonus getFleetwideMaxBurnMod() { return maxBurnMod; }
    /**
     * Duration and description are ignored, so the multiplier stays until the source is
     * unmodified; the game removes it after durationDays.
     */
    @Override public void addTemporaryModMult(float durationDays, String source, String desc, float value, StatBonus stat) { stat.modifyMult(source, value); }
}
