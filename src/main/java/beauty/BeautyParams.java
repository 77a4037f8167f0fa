package beauty;

/**
 * The two levels of the beauty filter (0..1), kept as JSON in the settings.
 */
public class BeautyParams {

    public float firstLevel;
    public float secondLevel;

    public float getFirstLevel() { return firstLevel; }
    public void setFirstLevel(float firstLevel) { this.firstLevel = firstLevel; }
    public float getSecondLevel() { return secondLevel; }
    public void setSecondLevel(float secondLevel) { this.secondLevel = secondLevel; }
}
