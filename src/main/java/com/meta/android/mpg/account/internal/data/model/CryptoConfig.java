package com.meta.android.mpg.account.internal.data.model;

import app.util3.StringDecoder;

public class CryptoConfig {
    /**
     * Decoded once when the class loads; every read returns that same string.
     */
    public static final String keyData = StringDecoder.decode("TUlHZk1BMEdDU3FHU0liM0RRRUJBUVVBQTRHTkFEQ0JpUUtCZ1FDckwyTjVSTTVDL29TT28zbG1kMm9Yd25QN01yNXYrcXpLbmZpSitkMUltYVdqU3luTVdlRmhXWnpMT0I4UzVxazdocDVYY01uYWN0Z24rL2YwWWhNL2ttS3hveWpmMWtrWU1lT2FvdkFwaURNSlpLVzRNalQwOGVkOVZ0bjd4Tlk2c1E4NGlidHJyajlFd3Z4Y0FLVFJVYlJMR0tCTzhueDlJVGhzQU42NnF3SURBUUFC");
}
