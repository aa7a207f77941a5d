/*
 * Captures every argument of one AccountComponents.ActionCard call so that the call can be
 * repeated later as a two-argument function given a k0.Composer; each invoke replays it with the
 * same captured values and returns Unit.
 */
package app.account.ui;

import app.ui4.PendingResultGate;

public final class ContentItem implements o8.Function2 {
    public final j1.f_2 icon;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final d1.s_2 color;
    public final boolean enabled;
    public final PendingResultGate pendingResult;
    public final boolean checked;
    public final boolean highlighted;
    public final o8.Function1 onSelect;
    public final o8.Function0 onAction;
    public final int changedFlags;
    public final int defaultFlags;

    public ContentItem(j1.f_2 icon, String title, String subtitle, String detail, d1.s_2 color, boolean enabled, PendingResultGate pendingResult, boolean checked, boolean highlighted, o8.Function1 onSelect, o8.Function0 onAction, int changedFlags, int defaultFlags) {
        this.icon = icon; this.title = title; this.subtitle = subtitle; this.detail = detail; this.color = color; this.enabled = enabled; this.pendingResult = pendingResult; this.checked = checked; this.highlighted = highlighted; this.onSelect = onSelect; this.onAction = onAction; this.changedFlags = changedFlags; this.defaultFlags = defaultFlags;
    }
    /**
     * The second argument is only checked for null through getClass. changedFlags with bit 0 set
     * goes through k0.b_2.r, so 4 becomes r(5), while defaultFlags is passed on unchanged.
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(this.changedFlags | 1); AccountComponents.ActionCard(icon, title, subtitle, detail, color, enabled, pendingResult, checked, highlighted, onSelect, onAction, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
}
