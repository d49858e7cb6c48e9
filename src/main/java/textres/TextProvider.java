package textres;

/**
 * Where the app's text lookup for the clone side is registered (ProducerBridge.initSdk): a
 * translator turns a text key plus its dimension into the text to show. Until one is registered,
 * {@link #translate} answers the key itself.
 */
public final class TextProvider {

    /** Turns text (a key) of the given dimension into the text to show. */
    public interface Translator {
        String translate(String text, int dim);
    }

    private static volatile Translator translator;

    private TextProvider() {
    }

    public static void register(Translator t) {
        translator = t;
    }

    public static String translate(String text, int dim) {
        Translator t = translator;
        return t == null ? text : t.translate(text, dim);
    }
}
