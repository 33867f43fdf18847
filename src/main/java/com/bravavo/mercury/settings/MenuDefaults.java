package com.bravavo.mercury.settings;

import com.bravavo.mercury.model.menu.MenuModule.Key;

import java.util.Arrays;
import java.util.List;

/**
 * The main menu's keys before the user orders or picks them. EMPTY and share_web_page are no
 * menu entries.
 */
public class MenuDefaults {

    public static final Key[] DEFAULT_ORDER_KEYS = {
            Key.settings, Key.night, Key.no_image, Key.private_mode, Key.home, Key.files,
            Key.reading_list, Key.share, Key.user_agent, Key.font_size, Key.brightness,
            Key.lock_rotation, Key.theme_skin, Key.copy_link, Key.exit, Key.add_to_bookmark,
            Key.add_to_reading_list, Key.add_to_speed_dial, Key.save_web_page, Key.send_link,
            Key.set_as_home_page
    };

    public static final List<Key> DEFAULT_SELECT_KEYS = Arrays.asList(
            Key.settings, Key.night, Key.no_image, Key.private_mode, Key.home, Key.files,
            Key.reading_list, Key.share, Key.user_agent, Key.font_size, Key.brightness,
            Key.lock_rotation, Key.theme_skin, Key.copy_link, Key.exit);
}
