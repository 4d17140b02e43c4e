/*
 * Holds style ids 0x7F0C0000 to 0x7F0C0007 for places that take a style resource id, such as
 * Context.setTheme or a view's defStyleRes constructor argument. Declaration order matches entry
 * order here.
 */
package net.jalnero.junos.pulse.android;

public final class R$style {
    public static final int Window_disable_preview_no_title = 2131492864;
    public static final int standard_button = 2131492865;
    public static final int action_button = 2131492866;
    public static final int TextAppearance_TimeCount = 2131492867;
    public static final int drop_shadow = 2131492868;
    public static final int TabStyle = 2131492869;
    public static final int settings_button = 2131492870;
    public static final int ListFontBlack = 2131492871;
}
