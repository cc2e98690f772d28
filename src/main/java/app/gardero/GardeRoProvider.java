/*
 * Public entry point that hands out the single GardeRoImpl as a GardeRo.
 */
package app.gardero;

public final class GardeRoProvider {

    public static GardeRo getSdk() {
        return GardeRoImpl.getInstance();
    }
}
