/*
 * Hands out the cloud save singleton as its public CloudSaveService interface.
 */
package app.branorex;

public class CloudSaveProvider {
    
    public static CloudSaveService getService() {
        return CloudSaveManager.getInstance();
    }
}
