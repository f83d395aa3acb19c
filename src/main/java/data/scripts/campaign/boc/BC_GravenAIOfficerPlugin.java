/*
 * Creates the officer for an AI core: a "reckless" space captain at level 8. The officer has
 * "AL_convictionfirewall" and seven combat skills, each at level 2, and is named after the core's
 * commodity spec with no last name.
 */
package data.scripts.campaign.boc;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.AICoreOfficerPluginImpl;
import com.fs.starfarer.api.impl.campaign.BaseAICoreOfficerPluginImpl;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;

import java.util.Random;

public class BC_GravenAIOfficerPlugin extends BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {

	public PersonAPI createPerson(String aiCoreId, String factionId, Random random) {
		PersonAPI person = Global.getFactory().createPerson();
		person.setFaction(factionId);
		person.setAICoreId(aiCoreId);
		// aiCoreId must name a commodity spec, because its name becomes the officer's first name.
		CommoditySpecAPI spec = Global.getSettings().getCommoditySpec(aiCoreId);

		// Stat refresh is suspended while level and skills are set, and turned back on before
		// returning.
		person.getStats().setSkipRefresh(true);
		person.setName(new FullName(spec.getName(), "", FullName.Gender.ANY));
		person.setPortraitSprite("graphics/portraits/special/portraits_GravenAI.png");
		person.getStats().setLevel(8);
		person.getStats().setSkillLevel(
				"AL_convictionfirewall"
				, 2f);
		person.getStats().setSkillLevel("helmsmanship", 2);
		person.getStats().setSkillLevel("target_analysis", 2);
		person.getStats().setSkillLevel("impact_mitigation", 2);
		person.getStats().setSkillLevel("field_modulation", 2);
		person.getStats().setSkillLevel("gunnery_implants", 2);
		person.getStats().setSkillLevel("combat_endurance", 2);
		person.getStats().setSkillLevel("damage_control", 2);


		// Stores the alpha-core multiplier in memory under "$autoPointsMult". Cores made by this
		// plugin therefore use the same value as an alpha core.
		float autoPointsMult = AICoreOfficerPluginImpl.ALPHA_MULT;

		person.getMemoryWithoutUpdate().set("$autoPointsMult", autoPointsMult);

		person.setPersonality("reckless");
		person.setRankId(Ranks.SPACE_CAPTAIN);
		person.setPostId(null);

		person.getStats().setSkipRefresh(false);

		return person;
	}

}
