package unnamed;

/**
 * One row of AlertTable: a break-in photo taken when someone failed to unlock an app.
 */
public class BreakinAlert {

    private final String id;
    private final String appName;
    private final String dateTime;
    private final String imagePath;

    public BreakinAlert(String id, String appName, String dateTime, String imagePath) {
        this.id = id;
        this.appName = appName;
        this.dateTime = dateTime;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getImagePath() {
        return imagePath;
    }
}
