/*
 * Pairs each menu action with the name of a drawable to show beside it, and holds the two fixed
 * menus an event screen can offer. OptionLauncherClass renders one of these arrays, showing each
 * action's label text and icon.
 */
package com.solmero.wing.Event;

class Option {

    public enum OptionName {
        CANCEL("Cancel"),
        INVITEINAPP("Add an in app user"),
        SHARE("Add Outside Users"),
        DELETE("Delete Event"),
        BLOCK("Block Host"),
        DELETERECIP("Delete Invite"),
        REPORT("Report...");

        private final String value;

        OptionName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private OptionName name;
    private String imageName;

    public Option(OptionName name, String imageName) {
        this.name = name;
        this.imageName = imageName;
    }

    public OptionName getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Menu for the event owner; rows are rendered in array order, so CANCEL sits at the bottom.
     */
    public static final Option[] ownerOptions = new Option[]{
            new Option(OptionName.INVITEINAPP, "phone"),
            new Option(OptionName.SHARE, "phone_out"),
            new Option(OptionName.DELETE, "trash"),
            new Option(OptionName.CANCEL, "")
    };

    /**
     * Menu for an invite recipient, with the same trailing CANCEL row as the owner menu.
     */
    public static final Option[] recipOptions = new Option[]{
            new Option(OptionName.BLOCK, "eye_slash"),
            new Option(OptionName.DELETERECIP, "trash"),
            new Option(OptionName.REPORT, "report_image"),
            new Option(OptionName.CANCEL, "")
    };
}
