/*
 * Supplies a map of header names and values; CommonHeaders merges these maps and skips null ones.
 */
package app.http;

import java.util.Map;

public interface HeaderProvider
{
    Map<String, String> getHeaders();
}
