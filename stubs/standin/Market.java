// Stand-in for the game engine's market: the conditions, industries, submarkets and people added to it, with their plugins made from the CSVs.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MutableMarketStatsAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.impl.campaign.econ.impl.PlanetaryShield;
import com.fs.starfarer.api.impl.campaign.submarkets.MilitarySubmarketPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Market implements MarketAPI, MutableMarketStatsAPI {
    public final String id, name;
    public final int size;
    public String factionId;
    public SectorEntityToken primaryEntity;
    public boolean freePort, hidden;
    public final List<String> conditions = new ArrayList<>(), industries = new ArrayList<>();
    public final Map<String, SubmarketAPI> submarkets = new LinkedHashMap<>();
    public final List<PersonAPI> people = new ArrayList<>();
    public final Set<SectorEntityToken> connectedEntities = new LinkedHashSet<>();
    public final Memory memory = new Memory();
    public final CommDirectory commDirectory = new CommDirectory();
    public final MutableStat tariff = new MutableStat(0f), stability = new MutableStat(5f);
    public final StatBonus accessibility = new StatBonus();
    /** The engine's stat ids start at the host's plain base: a flat 1 for a mult. */
    public final DynamicStats dynamic = new DynamicStats() {
        @Override
        public StatBonus getMod(String id) {
            return mods.computeIfAbsent(id, k -> {
                StatBonus mod = new StatBonus();
                if (k.endsWith("_mult")) mod.modifyFlat("base", 1f);
                return mod;
            });
        }
    };
    public final Map<String, BaseMarketConditionPlugin> conditionPlugins = new LinkedHashMap<>();
    public final Map<String, PlanetaryShield> industryPlugins = new LinkedHashMap<>();

    public Market(String id, String name, int size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    /** The row with this id in the mod's CSV, or null (ids of the engine's own economy have none here). */
    static JSONObject row(String path, String id) {
        try {
            JSONArray rows = Global.getSettings().getMergedSpreadsheetDataForMod("id", path, "ApproLight");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("id").equals(id)) return rows.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException("Can't read " + path, e);
        }
    }

    /** An instance of the class named in the row's column. */
    static Object create(JSONObject row, String column) {
        try {
            return Class.forName(row.getString(column)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can't create " + row, e);
        }
    }

    /** A condition of market_conditions.csv gets its script, which is applied under the condition's id. */
    @Override
    public void addCondition(String id) {
        conditions.add(id);
        JSONObject row = row("data/campaign/market_conditions.csv", id);
        if (row == null) return;
        BaseMarketConditionPlugin plugin = (BaseMarketConditionPlugin) create(row, "script");
        plugin.init(this, row.optString("name"));
        conditionPlugins.put(id, plugin);
        plugin.apply(id);
    }

    /** An industry of industries.csv gets its plugin, which is applied. */
    @Override
    public void addIndustry(String id) {
        industries.add(id);
        JSONObject row = row("data/campaign/industries.csv", id);
        if (row == null) return;
        PlanetaryShield plugin = (PlanetaryShield) create(row, "plugin");
        plugin.init(id, row.optString("name"), this);
        industryPlugins.put(id, plugin);
        plugin.apply();
    }

    /** A submarket of submarkets.csv gets its script, initialised with it. */
    @Override
    public void addSubmarket(String id) {
        Submarket submarket = new Submarket(id, this);
        submarkets.put(id, submarket);
        JSONObject row = row("data/campaign/submarkets.csv", id);
        if (row == null) return;
        submarket.plugin = (MilitarySubmarketPlugin) create(row, "script");
        submarket.plugin.init(submarket);
    }

    /** Advances the submarkets' plugins. */
    public void advance(float amount) {
        for (SubmarketAPI submarket : submarkets.values()) {
            if (((Submarket) submarket).plugin != null) ((Submarket) submarket).plugin.advance(amount);
        }
    }

    @Override public void addPerson(PersonAPI person) { people.add(person); }
    @Override public StatBonus getAccessibilityMod() { return accessibility; }
    @Override public CommDirectoryAPI getCommDirectory() { return commDirectory; }
    @Override public Set<SectorEntityToken> getConnectedEntities() { return connectedEntities; }
    @Override public LocationAPI getContainingLocation() { return primaryEntity.getContainingLocation(); }
    @Override public FactionAPI getFaction() { return Global.getSector().getFaction(factionId); }
    @Override public String getFactionId() { return factionId; }
    /**
     * Hazard is fixed at 1 in this stub, whereas the game derives it from the market's conditions,
     * so added conditions never change it here.
     */
    @Override public float getHazardValue() { return 1f; }
    @Override public String getId() { return id; }
    @Override public Vector2f getLocationInHyperspace() { return getStarSystem().getLocation(); }
    @Override public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    @Override public String getName() { return name; }
    @Override public List<PersonAPI> getPeopleCopy() { return new ArrayList<>(people); }
    @Override public PlanetAPI getPlanetEntity() { return primaryEntity instanceof PlanetAPI ? (PlanetAPI) primaryEntity : null; }
    @Override public SectorEntityToken getPrimaryEntity() { return primaryEntity; }
    @Override public int getSize() { return size; }
    @Override public MutableStat getStability() { return stability; }
    @Override public float getStabilityValue() { return stability.getModifiedValue(); }
    @Override public StarSystemAPI getStarSystem() { return primaryEntity.getStarSystem(); }
    @Override public MutableMarketStatsAPI getStats() { return this; }
    @Override public DynamicStatsAPI getDynamic() { return dynamic; }
    @Override public SubmarketAPI getSubmarket(String id) { return submarkets.get(id); }
    @Override public MutableStat getTariff() { return tariff; }
    @Override public boolean hasSubmarket(String id) { return submarkets.containsKey(id); }
    @Override public boolean isHidden() { return hidden; }
    /**
     * Always true in this stub, even for a market never added to the economy, unlike the game,
     * which reports whether it was added.
     */
    @Override public boolean isInEconomy() { return true; }
    @Override public boolean isPlanetConditionMarketOnly() { return false; }
    /**
     * Always false in this stub, even when factionId is the player's, unlike the game, which tells
     * whether the player owns the market.
     */
    @Override public boolean isPlayerOwned() { return false; }
    @Override public void setFactionId(String factionId) { this.factionId = factionId; }
    @Override public void setFreePort(boolean freePort) { this.freePort = freePort; }
    @Override public void setPrimaryEntity(SectorEntityToken entity) { primaryEntity = entity; }
}
