/*
 * Callback through which an option row reports which action was tapped.
 */
package com.solmero.wing.Event;

interface OptionsAction {
    void handleOptions(Option.OptionName option);
}
