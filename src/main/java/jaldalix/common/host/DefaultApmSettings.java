/*
 * Holds one JSON text whose ret object has performance, general, custom event and network
 * sections. Every upload switch of the performance modules is 0, with the smooth module's block
 * thresholds and the memory and battery settings kept beside them. The general section carries a
 * fetch interval, and the custom event and network sections are empty objects.
 */
package jaldalix.common.host;

/**
 * The APM settings used until remote module switches are merged in; every module starts off.
 */
public class DefaultApmSettings {
    public static final String json = "{\"ret\":{"
            + "\"performance_modules\":{"
            + "\"smooth\":{\"block_threshold\":2500,\"serious_block_threshold\":4000,"
            + "\"block_enable_upload\":0,\"serious_block_enable_upload\":0,\"drop_enable_upload\":0},"
            + "\"start_trace\":{\"enable_upload\":0},"
            + "\"page_load_trace\":{\"enable_upload\":0},"
            + "\"memory\":{\"enable_upload\":0,\"rate_memory_occupied\":100},"
            + "\"battery\":{\"enable_upload\":0,\"sample_interval\":0,\"background_enable\":0}},"
            + "\"general\":{\"slardar_api_settings\":{\"fetch_setting\":{\"fetch_setting_interval\":3600}}},"
            + "\"custom_event_settings\":{\"allow_log_type\":{}},"
            + "\"network_image_modules\":{\"network\":{}}"
            + "}}";
}
