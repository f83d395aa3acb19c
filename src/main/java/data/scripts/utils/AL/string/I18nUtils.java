/*
 * Looks up localized strings in the game settings by category and key, optionally passing them
 * through String.format. I18nSection binds a category and a key prefix, so callers pass only short
 * ids. Its lookups, and the static format, return "[NULL]" when the lookup or formatting throws.
 */
package data.scripts.utils.AL.string;

import com.fs.starfarer.api.Global;

import de.unkrig.commons.nullanalysis.Nullable;

@SuppressWarnings("unused")
public final class I18nUtils {
    public static String getCommodityName(String commodityId) {
        return Global.getSettings().getCommoditySpec(commodityId).getName();
    }

    public static String getShort(String key) {
        return Global.getSettings().getString("AL_short", key);
    }

    public static String format(String category, String id, Object... args) {
        try {
            // Any exception, whether from a missing key or from arguments that do not fit the
            // format, yields "[NULL]".
            return String.format(Global.getSettings().getString(category, id), args);
        } catch (Exception e) {
            return "[NULL]";
        }
    }

    public static String get(String category, String id) {
        // Unlike format and I18nSection.get, this lets lookup exceptions propagate.
        return Global.getSettings().getString(category, id);
    }

    public static class I18nSection {
        private String category;
        private String keyPrefix;

        public I18nSection(String category, String prefix, boolean appendUnderScore) {
            this.category = category;
            // Prefix "ship" with the underscore flag produces keys like "ship_name"; a null prefix
            // leaves ids unchanged.
            if (prefix != null) this.keyPrefix = prefix + (appendUnderScore ? "_" : "");
            else keyPrefix = "";
        }

        public I18nSection(String category, String prefix) {
            this(category, prefix, true);
        }

        public I18nSection(String category) {
            this(category, null);
        }

        public I18nSection createSubSection(String prefix, boolean appendUnderscore) {
            // The sub-section replaces this section's prefix rather than extending it; only the
            // category carries over.
            return new I18nSection(category, prefix, appendUnderscore);
        }

        public String format(String id, @Nullable Object... args) {
            // With no arguments, or an empty array, it does a plain lookup, so '%' in the stored
            // string is not interpreted.
            return args != null && args.length > 0 ? I18nUtils.format(category, keyPrefix + id, args) : get(id);
        }

        public String get(String id) {
            try {
                return Global.getSettings().getString(category, keyPrefix + id);
            } catch (Exception e) {
                return "[NULL]";
            }
        }

        /** no-prefix format */
        public String nm_format(String id, @Nullable Object... args) {
            // The id is used as the full key, ignoring keyPrefix.
            return I18nUtils.format(category, id, args);
        }
    }
}
