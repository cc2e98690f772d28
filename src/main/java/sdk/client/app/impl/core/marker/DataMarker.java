package sdk.client.app.impl.core.marker;

/**
 * 标记接口
 */
public interface DataMarker {}
