package co.prilevia.secco.countkeeper.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class IconUtils {
    public static final String DEFAULT_ICON = "default";
    private static final String CLASS_NAME = "IconUtils ";
    /**
     * This is necessary to reference the icons defined in the resources.
     */
    private static final String[] ICON_ARRAY = new String[]{
            DEFAULT_ICON, "alarm",
            "animal", "armchair", "armour", "atm", "attachment",
            "baby", "bag", "battery", "bed", "bell",
            "bike", "bug", "bulb", "bus", "camera", "card",
            "carwash", "car", "cigarette", "cigarette_no", "clock", "cloud", "coffee", "communication", "contact",
            "decrease", "dollar", "door", "download", "drink",
            "euro", "eye",
            "face", "fan", "fix", "flag", "flower2", "flower", "food",
            "gim", "glass", "golf",
            "hand", "hearing", "heart", "home",
            "image", "increase", "infinity",
            "keyboard", "key", "ko",
            "landing", "laptop", "lettera", "letter", "lightning", "lock",
            "man_woman", "map", "meal", "meeting", "mic", "mood_happy", "mood_sad", "moon", "museum", "music",
            "navigate", "new", "note", "notification", "no_cash",
            "office", "ok",
            "paint", "park", "pencil", "people", "person", "phone", "piano", "pie", "pizza", "plane", "pregnant", "present",
            "question", "reading", "refresh", "rowing", "run",
            "settings", "ship", "shopping", "shop", "sleep", "smartphone", "speaker", "star", "stopwatch", "sum", "swimming",
            "takeoff", "tanking", "text", "tick", "trafficlight", "train", "tram", "trash", "trip", "truck", "tunnel",
            "umbrella", "university", "van", "video",
            "walk", "washing", "watch", "waves", "world",
            "empty"};
    /**
     * Built once per process with the first context; afterwards every caller gets the same
     * Drawable instances.
     */
    private static ArrayList<IconBO> iconBoArrayList = null;

    private static void initIconBoArrayList(Context context) {
        if (iconBoArrayList == null) {
            Log.d("CountKeeper", CLASS_NAME + "initIconBoArrayList iconBoArrayList was null");

            iconBoArrayList = new ArrayList<>();

            for (String iconTitle : ICON_ARRAY) {
                iconBoArrayList.add(new IconBO(getDrawableFromName(context, iconTitle), iconTitle));
            }
        }
    }

    public static ArrayList<IconBO> getIconBoArrayListFilteredBy(Context context, String filter) {
        initIconBoArrayList(context);

        Log.d("CountKeeper", CLASS_NAME + "getIconBoArrayListFilteredBy filter " + filter);
        ArrayList<IconBO> filteredArrayList;

        if (filter.isEmpty()) {
            // The cached list itself is returned, so callers must not modify it. A null filter
            // throws.
            filteredArrayList = iconBoArrayList;// No filter so no need to cycle the arrayList
            Log.d("CountKeeper", CLASS_NAME + "getIconBoArrayListFilteredBy no filter so iconBoArrayList");
        } else {
            String filterLowerCase = filter.toLowerCase();
            filteredArrayList = new ArrayList<>();

            for (IconBO iconBO : iconBoArrayList) {
                // Only the filter is lower-cased, and all labels are lowercase, so matching
                // ignores case. Example: "Car" matches "card", "carwash" and "car".
                if (iconBO.getLabel().contains(filterLowerCase)) {
                    filteredArrayList.add(iconBO);
                }
            }

            Log.d("CountKeeper", CLASS_NAME + "getIconBoArrayListFilteredBy filteredArrayList " + filteredArrayList.size());
        }
        return filteredArrayList;
    }

    /**
     * The icon-set is defined by a specific naming logic. Something like ic_"name"_80
     *
     * @param context  context of the application
     * @param iconName name of the icon to be formatted properly to obtain the correct resource
     */
    public static Drawable getDrawableFromName(Context context, String iconName) {
        // Example: "alarm" looks up ic_alarm_80.
        String resourceName = "ic_" + iconName + "_80";
        Log.d("CountKeeper", CLASS_NAME + "getDrawableFromName resourceName " + resourceName);

        return ContextCompat.getDrawable(
                context,
                context.getResources().getIdentifier(
                        resourceName,
                        "drawable",
                        context.getPackageName()
                )
        );
    }

    /**
     * Assign the right icon to the image view and set the background color and the icon color.
     */
    public static void setIconAndColorsToImageView(ImageView imageView, Drawable drawable, int backgroundColor, int foreground) {
        // Tints this Drawable object itself, so any other view holding the same instance shows the
        // new tint.
        drawable.setTint(foreground);
        imageView.setImageDrawable(drawable);
        imageView.setBackgroundColor(backgroundColor);
    }

    public static int getContrastVersionForColor(int color) {
        Log.d("CountKeeper", CLASS_NAME + "getContrastVersionForColor Color.alpha(color) " + Color.alpha(color));
        // Alpha below 128 returns black whatever the RGB.
        if (Color.alpha(color) < 128)
            return Color.BLACK;// Transparent so no color is appreciated

        // HSV (Hue, Saturation, Value): the Value component represents the brightness of the color.
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

        // The result is a value between 0-1, which represents the brightness
        // of the color (1 is full bright, 0 is black). Now we check if the
        // brightness is large enough (using 0.7 as threshold value here).
        // If it is, we know the text has to be drawn black.
        return hsv[2] < 0.7 ? Color.WHITE : Color.BLACK;
    }

    /**
     * Object to be used as pojo for management of the list of available icons.
     */
    public static class IconBO {
        private final Drawable drawable;
        private final String label;

        IconBO(Drawable drawable, String label) {
            this.drawable = drawable;
            this.label = label;
        }

        public Drawable getDrawable() {
            return this.drawable;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
