/*
 * Describes one counter's settings: id, status flag, name, increment step, decrement flag, icon
 * name, and background and tint colors. Each color is held both as hex text and as a parsed ARGB
 * int. The color setters keep each text/int pair in step, and string input that fails to parse is
 * replaced by the default color. A JSON constructor and getJSONObject use the same keys, so an
 * object written by one can be rebuilt by the other.
 */
package co.prilevia.secco.countkeeper.datamodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import co.prilevia.secco.countkeeper.utils.IconUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterBO implements Comparable<CounterBO> {
    private static final String DEFAULT_COLOR_TINT = "#ffffff";
    private static final String DEFAULT_COLOR_BCK = "#90a4ae";
    private static final int DEFAULT_INCREMENT = 1;
    /**
     * Decrement is stored as text: "1" turns it on (see shallDecrement), and "0", the default,
     * turns it off.
     */
    private static final String DEFAULT_DECREMENT = "0";
    private static final String SHALL_DECREMENT = "1";
    private static final String ACTIVE = "Y";
    /**
     * Id marker for a counter that has no stored id yet; isToBeInserted tests for it.
     */
    public static final int NEW_COUNTER = -1;
    private int id;
    private String status;
    private String name;
    private int increment;
    private String decrement;
    private String icon;
    private String colorBackground;
    /**
     * Parsed form of colorBackground; the setters update both together, as with colorTintInt for
     * colorTint.
     */
    private int colorBackgroundInt;
    private String colorTint;
    private int colorTintInt;

    public CounterBO() {
        this.id = NEW_COUNTER;
        this.status = ACTIVE;
        this.name = "";
        this.increment = DEFAULT_INCREMENT;
        this.decrement = DEFAULT_DECREMENT;
        this.icon = "default";
        setColorTintDefault();
        setColorBackgroundDefault();
    }

    public CounterBO(int id, String name) {
        this.id = id;
        this.status = ACTIVE;
        this.name = name;
        this.increment = DEFAULT_INCREMENT;
        this.decrement = DEFAULT_DECREMENT;
        this.icon = "default";
        setColorTintDefault();
        setColorBackgroundDefault();
    }

    /**
     * Colors go through the string setters, so text that fails to parse is replaced by the
     * defaults instead of raising an error.
     */
    CounterBO(int id, String status, String name, int increment, String decrement, String icon, String colorBackground, String colorTint) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.increment = increment;
        this.decrement = decrement;
        this.icon = icon;
        setColorBackground(colorBackground);
        setColorTint(colorTint);
    }

    /**
     * Copies the stored hex/int pairs as they are, without parsing them again.
     */
    public CounterBO(CounterBO bo) {
        this.id = bo.id;
        this.status = bo.status;
        this.name = bo.name;
        this.increment = bo.increment;
        this.decrement = bo.decrement;
        this.icon = bo.icon;
        this.colorBackground = bo.colorBackground;
        this.colorBackgroundInt = bo.colorBackgroundInt;
        this.colorTint = bo.colorTint;
        this.colorTintInt = bo.colorTintInt;
    }

    /**
     * Parses the default hex; if that fails, it logs and returns Color.WHITE, so callers always
     * get a usable int.
     */
    public static int getDefaultColorBackgroundInt() {
        try {
            return getColorIntFromColorHex(DEFAULT_COLOR_BCK);
        } catch (ColorParseException e) {
            Log.e("CountKeeper", "CounterBO getDefaultColorBackgroundInt error");
            return Color.WHITE;
        }
    }

    public static int getDefaultColorTintInt() {
        try {
            return getColorIntFromColorHex(DEFAULT_COLOR_TINT);
        } catch (ColorParseException e) {
            Log.e("CountKeeper", "CounterBO getDefaultColorTintInt error");
            return Color.WHITE;
        }
    }

    /**
     * Maps the shorthand "#0" to "#000000" before parsing, since Color.parseColor takes #RRGGBB,
     * #AARRGGBB or a color name; any exception from parsing is logged and rethrown wrapped as
     * ColorParseException.
     */
    private static int getColorIntFromColorHex(String color) throws ColorParseException {
        Log.d("CountKeeper", "CounterBO getColorIntFromColorHex " + color);
        if("#0".equals(color)) {
            Log.i("CountKeeper", "CounterBO getColorIntFromColorHex #000000");
            color = "#000000";
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CountKeeper", "CounterBO getColorIntFromColorHex "+color+" "+e.getMessage());
            throw new ColorParseException(e);
        }
    }

    /**
     * Integer.toHexString drops leading zeros, so padding keeps alpha in front: 0xFF000000 gives
     * "#ff000000" and 0x00ABCDEF gives "#00abcdef"; the result is always eight lowercase digits.
     */
    private static String getColorHexFromColorInt(int color) {
        // left-pads the hex value with zeros to 8 digits
        String result = String.format("#%8s", Integer.toHexString(color)).replace(' ', '0');
        Log.d("CountKeeper", "CounterBO getColorHexFromColorInt toHexString " + result);
        Log.d("CountKeeper", "CounterBO getColorHexFromColorInt " + result);
        return result;
    }

    @Override
    public int compareTo(CounterBO o) {
        // Orders counters by ascending id.
        return id-o.id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * True only for "1"; "0", any other text or null give false.
     */
    public boolean shallDecrement() {
        return SHALL_DECREMENT.equals(decrement);
    }

    public boolean isActive() {
        return ACTIVE.equals(status);
    }

    public boolean isToBeInserted() {
        return id == NEW_COUNTER;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public String getDecrement() {
        return decrement;
    }

    public void setDecrement(String decrement) {
        this.decrement = decrement;
    }

    public String getColorBackground() {
        return colorBackground;
    }

    /**
     * Stores the eight-digit ARGB text, which can differ from the text a string setter kept for
     * the same color, e.g. "#ffffff" versus "#ffffffff", and equals compares that text.
     */
    public void setColorBackground(int colorBackgroundInt) {
        this.colorBackground = getColorHexFromColorInt(colorBackgroundInt);
        this.colorBackgroundInt = colorBackgroundInt;
    }

    /**
     * The text is stored before parsing; if parsing fails, the default overwrites both fields, so
     * an unparsable string never stays stored.
     */
    public void setColorBackground(String colorBackground) {
        try {
            this.colorBackground = colorBackground;
            this.colorBackgroundInt = getColorIntFromColorHex(colorBackground);
        } catch (ColorParseException e) {
            setColorBackgroundDefault();
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Drawable getIconDrawable(Context context) {
        return IconUtils.getDrawableFromName(context, this.icon);
    }

    public String getColorTint() {
        return colorTint;
    }

    public void setColorTint(int colorTintInt) {
        this.colorTint = getColorHexFromColorInt(colorTintInt);
        this.colorTintInt = colorTintInt;
    }

    /**
     * Same parse-or-default rule as setColorBackground(String).
     */
    public void setColorTint(String colorTint) {
        try {
            this.colorTint = colorTint;
            this.colorTintInt = getColorIntFromColorHex(colorTint);
        } catch (ColorParseException e) {
            setColorTintDefault();
        }
    }

    /**
     * Used by the two public constructors and as the fallback when parsing fails; sets text and
     * int together in one step.
     */
    private void setColorTintDefault() {
        this.setColorTint(DEFAULT_COLOR_TINT);
    }

    private void setColorBackgroundDefault() {
        this.setColorBackground(DEFAULT_COLOR_BCK);
    }

    public int getColorBackgroundInt() {
        return colorBackgroundInt;
    }

    public int getColorTintInt() {
        return colorTintInt;
    }

    /**
     * Parses the stored text again; on failure it also resets the background to the default before
     * returning false, so the call changes state.
     */
    public boolean isColorBackgroundCorrect() {
        try {
            getColorIntFromColorHex(colorBackground);
            return true;
        } catch (ColorParseException e) {
            Log.e("CountKeeper", "CounterBO isColorBackgroundCorrect error");
            setColorBackgroundDefault();
            return false;
        }
    }

    /**
     * Same check-and-reset as isColorBackgroundCorrect, applied to the tint.
     */
    public boolean isColorTintCorrect() {
        try {
            getColorIntFromColorHex(colorTint);
            return true;
        } catch (ColorParseException e) {
            Log.e("CountKeeper", "CounterBO isColorTintCorrect error");
            setColorTintDefault();
            return false;
        }
    }

    @Override
    public String toString() {
        return "CounterBO{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", increment=" + increment +
                ", decrement='" + decrement + '\'' +
                ", icon='" + icon + '\'' +
                ", colorBackground='" + colorBackground + '\'' +
                '}';
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and Objects.equals do not use
     * it. It compares every field except the color ints, which follow from the hex text, and
     * throws NullPointerException if a compared string field of this object is null.
     */
    public boolean equals(CounterBO toValue) {
        return this.id == toValue.id &&
                this.status.equals(toValue.status) &&
                this.name.equals(toValue.name) &&
                this.increment == toValue.increment &&
                this.decrement.equals(toValue.decrement) &&
                this.icon.equals(toValue.icon) &&
                this.colorBackground.equals(toValue.colorBackground) &&
                this.colorTint.equals(toValue.colorTint);
    }

    /**
     * Checked exception signalling that a color string could not be parsed;
     * getColorIntFromColorHex wraps the underlying exception as its cause.
     */
    public static class ColorParseException extends Exception {
        public ColorParseException() {}

        public ColorParseException(String message) {
            super(message);
        }

        public ColorParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public ColorParseException(Throwable cause) {
            super(cause);
        }

        public ColorParseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    /**
     * Reads each field through its setter; getInt and getString throw JSONException when a key is
     * missing or cannot be converted, while an unparsable color falls back to its default.
     */
    public CounterBO(JSONObject jsonCounter) throws JSONException {
        this.setId(jsonCounter.getInt("_counter_id"));
        this.setStatus(jsonCounter.getString("_status"));
        this.setName(jsonCounter.getString("_name"));
        this.setIncrement(jsonCounter.getInt("_increment"));
        this.setDecrement(jsonCounter.getString("_decrement"));
        this.setIcon(jsonCounter.getString("_icon"));
        this.setColorBackground(jsonCounter.getString("_color_background"));
        this.setColorTint(jsonCounter.getString("_color_tint"));
    }

    /**
     * Writes the same keys the JSON constructor reads, with colors as their stored hex text, so
     * the output can be passed back to that constructor.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("_counter_id", this.getId());
        result.put("_status", this.getStatus());
        result.put("_name",this.getName());
        result.put("_increment",this.getIncrement());
        result.put("_decrement",this.getDecrement());
        result.put("_icon",this.getIcon());
        result.put("_color_background",this.getColorBackground());
        result.put("_color_tint",this.getColorTint());
        return result;
    }
}
