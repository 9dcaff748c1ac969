package com.obletec.bplusc.view;

import com.norsavio.client.R;

/**
 * The contents of a menu panel, chosen by a menu code. Item menus give parallel icon, label and
 * tag arrays; a click hands the tapped item's view to the owner, whose tag is the item tag. Codes
 * 40 and 41 describe a message panel instead (title, message, one button), and code 31 the
 * bookshelf menu's item size, in dp.
 */
public class CenterMenuItem {
    private int type;
    private int[] icons = new int[0];
    private int[] labels = new int[0];
    private String[] itemTags = new String[0];
    private int title;
    private int message;
    private int buttonText;

    /**
     * 75/76: store tab page, logged out/in; 77: plain web page; 78: newsstand; 25, 33, 47: physical
     * book page (33 logged out, 47 logged in); 79: audio book player (add a bookmark); 40/41: error panel, logged out/in; 31: bookshelf.
     */
    public void setType(int code) {
        switch (code) {
        case 75:
            setItems(new int[] { R.drawable.center_menu_refresh, R.drawable.center_menu_recommend,
                    R.drawable.center_menu_feedback, R.drawable.center_menu_login },
                    new int[] { R.string.center_menu_refresh, R.string.center_menu_recommend,
                    R.string.center_menu_feedback, R.string.center_menu_login },
                    new String[] { "0", "2", "3", "32" });
            break;
        case 76:
            setItems(new int[] { R.drawable.center_menu_refresh, R.drawable.center_menu_recommend,
                    R.drawable.center_menu_feedback, R.drawable.center_menu_logout },
                    new int[] { R.string.center_menu_refresh, R.string.center_menu_recommend,
                    R.string.center_menu_feedback, R.string.center_menu_logout },
                    new String[] { "0", "2", "3", "33" });
            break;
        case 25:
        case 77:
            setItems(new int[] { R.drawable.center_menu_refresh },
                    new int[] { R.string.center_menu_refresh }, new String[] { "0" });
            break;
        case 33:
            setItems(new int[] { R.drawable.center_menu_refresh, R.drawable.center_menu_login },
                    new int[] { R.string.center_menu_refresh, R.string.center_menu_login },
                    new String[] { "0", "32" });
            break;
        case 47:
            setItems(new int[] { R.drawable.center_menu_refresh, R.drawable.center_menu_logout },
                    new int[] { R.string.center_menu_refresh, R.string.center_menu_logout },
                    new String[] { "0", "33" });
            break;
        case 78:
            setItems(new int[] { R.drawable.center_menu_refresh, R.drawable.center_menu_download,
                    R.drawable.center_menu_login },
                    new int[] { R.string.center_menu_refresh, R.string.center_menu_download,
                    R.string.center_menu_account },
                    new String[] { "0", "70", "33" });
            break;
        case 79:
            setItems(new int[] { R.drawable.reader_bookmark_on },
                    new int[] { R.string.reader_bookmark }, new String[] { "4" });
            break;
        case 40:
            title = R.string.center_menu_error_title;
            message = R.string.center_menu_error_login_message;
            buttonText = R.string.center_menu_login;
            break;
        case 41:
            title = R.string.center_menu_error_title;
            message = R.string.center_menu_error_message;
            buttonText = R.string.center_menu_ok;
            break;
        default:
            break;
        }
        type = code == 40 ? 1 : 0;
    }

    private void setItems(int[] icons, int[] labels, String[] itemTags) {
        this.icons = icons;
        this.labels = labels;
        this.itemTags = itemTags;
    }

    public int[] getIcons() {
        return icons;
    }

    public int[] getLabels() {
        return labels;
    }

    public String[] getItemTags() {
        return itemTags;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    public int getButtonText() {
        return buttonText;
    }

    /**
     * 1 when the panel's button signs the user in, else 0.
     */
    public int getType() {
        return type;
    }

    public float getItemWidth() {
        return 64f;
    }

    public float getItemHeight() {
        return 64f;
    }

    public float getItemPadding() {
        return 4f;
    }

    public void release() {
        setItems(new int[0], new int[0], new String[0]);
    }
}
