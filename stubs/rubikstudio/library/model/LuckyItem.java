// Replacement for rubikstudio.library.model.LuckyItem (LuckyWheelView library, not served): one
// slice of the wheel, its text, icon (a drawable resource id, 0 for none) and colour.
package rubikstudio.library.model;

public class LuckyItem {
    public String topText;
    public int icon;
    public int color;
}
