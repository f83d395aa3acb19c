/*
 * Formats one value for use in description text: a number, a per-hull-size map of numbers, or any
 * other object. The static build methods and the fluent setters set the value, an optional
 * multiplier and a percent suffix. toString then renders the result, so the setters have to run
 * before the string is taken.
 */
package data.scripts.utils.AL.string;

import com.fs.starfarer.api.combat.ShipAPI;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DescriptionParams {
    /**
     * Shared formatter that keeps at most two decimals and drops trailing zeros, so 12.345 becomes
     * "12.35" under the half-up rounding set below and 150.0 becomes "150".
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    static {
        DECIMAL_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static DescriptionParams build(Number value) {
        return new DescriptionParams().setValue(value);
    }

    public static DescriptionParams build(Map<ShipAPI.HullSize, ? extends Number> piecewise) {
        return new DescriptionParams().setValue(piecewise);
    }

    public static DescriptionParams build(String str) {
        return new DescriptionParams().setValue(str);
    }

    /**
     * Copies the three fields by assignment, so a map passed as the value is shared between source
     * and copy, not duplicated.
     */
    public static DescriptionParams copy(DescriptionParams src) {
        DescriptionParams ret = new DescriptionParams();
        ret.value = src.value;
        ret.percentage = src.percentage;
        ret.multiplier = src.multiplier;
        return ret;
    }

    private Object value;
    private float multiplier = 1f;
    private boolean percentage;

    private DescriptionParams() {
    }

    public DescriptionParams setValue(Object o) {
        value = o;
        return this;
    }

    public DescriptionParams setPercentage() {
        percentage = true;
        return this;
    }

    public DescriptionParams setMultiplier(float mul) {
        multiplier = mul;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (value instanceof Number) {
            Object scaled = value;
            // Scaling goes through floatValue, so value 3 with multiplier 50 gives 150.0 and
            // prints "150". With a multiplier of exactly 1 the original Number is formatted
            // unchanged, keeping the precision of a double or long.
            if (multiplier != 1f) scaled = ((Number) value).floatValue() * multiplier;
            stringBuilder.append(DECIMAL_FORMAT.format(scaled));
            if (percentage) stringBuilder.append("%");
        } else if (value instanceof Map) {
            Map map = (Map) value;
            List datas = new ArrayList<>();
            // Walking the enum values in declaration order fixes the output order whatever the
            // map's own iteration order, and hull sizes absent from the map are skipped.
            ShipAPI.HullSize[] hullSizes = ShipAPI.HullSize.values();
            for (ShipAPI.HullSize hullSize : hullSizes) {
                Object v = map.get(hullSize);
                if (v != null) datas.add(v);
            }

            int size = datas.size();
            for (int i = 0; i < size; i++) {
                Object v = datas.get(i);
                if (v instanceof Number) {
                    if (multiplier != 1f) v = ((Number) v).floatValue() * multiplier;
                    stringBuilder.append(DECIMAL_FORMAT.format(v));
                    if (percentage) stringBuilder.append("%");
                    // Entries are joined by slashes, so 10, 20, 30, 40 with percentage set render
                    // as "10%/20%/30%/40%".
                    if (i != size - 1) stringBuilder.append("/");
                }
            }
        } else {
            // Strings and other objects are appended as text, and a null value prints "null"; the
            // multiplier does not apply here.
            stringBuilder.append(value);
            if (percentage) stringBuilder.append("%");
        }
        return stringBuilder.toString();
    }
}
