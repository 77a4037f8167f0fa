package app.util;

import com.elnovio.lover.R;

import util.UiUtils;

/**
 * Labels of the paid chat types: 8 voice call, 9 video call, 10 watching together.
 */
public class ChatTypeLabels {

    public static int getLabelRes(int type) {
        switch (type) {
            case 8:
                return R.string.chat_type_voice;
            case 9:
                return R.string.chat_type_video;
            case 10:
                return R.string.chat_type_cinema;
            default:
                return R.string.chat_type_other;
        }
    }

    public static String getLabel(int type) {
        return UiUtils.getString(getLabelRes(type));
    }
}
