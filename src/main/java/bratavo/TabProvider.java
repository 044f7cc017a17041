package bratavo;

/**
 * Contract for an object that supplies a Tab and a name string.
 */
public interface TabProvider {
    Tab getTab();

    String getName();
}
