/*
 * Keeps one shared dialog, form and list screen. Each is created on first request with the
 * controller's shared instance as command listener, and each is reset and unfocused before every
 * return, so callers always receive a reused, cleared screen. reset drops all three, so the next
 * request builds new ones.
 */
package unnamed;

public class ScreenFactory {
    protected static ItemList formScreen;
    protected static OptionList listScreen;
    protected static ButtonPanel dialogScreen;

    protected static ButtonPanel getDialog() {
        if (dialogScreen == null) {
            dialogScreen = new ButtonPanel(null, Resources.screenStyle);
            dialogScreen.setCommandListener(TehranMetroController.instance);
        }

        dialogScreen.resetState();
        dialogScreen.removeAll();
        dialogScreen.setFocus((Widget)null);
        return dialogScreen;
    }

    /**
     * Resizes the shared form to exactly length rows. Extra rows are deleted from the front,
     * missing rows are appended empty, and existing rows are reset. Example: 5 rows and length 3
     * delete row 0 twice, then reset rows 0-2.
     */
    protected static ItemList getForm(int length) {
        if (formScreen == null) {
            formScreen = new ItemList(null, new String[length], null, Resources.screenStyle);
            formScreen.setCommandListener(TehranMetroController.instance);
        }

        int size = formScreen.getCount();
        int i;
        if (size > length) {
            formScreen.setSelectedIndex(0);

            for(i = length; i < size; ++i) {
                formScreen.delete(0);
            }

            for(i = 0; i < length; ++i) {
                formScreen.resetItem(i);
            }
        } else {
            for(i = size; i < length; ++i) {
                formScreen.append("", null, Resources.screenStyle);
            }

            for(i = 0; i < size; ++i) {
                formScreen.resetItem(i);
            }
        }

        formScreen.resetState();
        formScreen.setFocus((Widget)null);
        return formScreen;
    }

    protected static OptionList getList() {
        if (listScreen == null) {
            listScreen = new OptionList(null, 3, Resources.screenStyle);
            listScreen.setCommandListener(TehranMetroController.instance);
        }

        listScreen.resetState();
        listScreen.removeAll();
        listScreen.setFocus((Widget)null);
        return listScreen;
    }

    public static void reset() {
        listScreen = null;
        dialogScreen = null;
        formScreen = null;
    }


}
