package fontmatch;

/** Which font type app.menu.CompatWrapper.selectBestMatch reads: 0 provider fonts, else font files. */
public final class FontStyleSelector {
    public final int kind;

    public FontStyleSelector(int kind) {
        this.kind = kind;
    }
}
