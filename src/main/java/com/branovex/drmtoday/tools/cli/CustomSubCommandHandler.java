/*
 * An args4j subcommand handler whose only change is the placeholder shown for the subcommand
 * argument in usage output.
 */
package com.branovex.drmtoday.tools.cli;

import java.util.ResourceBundle;

import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.Setter;
import org.kohsuke.args4j.spi.SubCommandHandler;

public class CustomSubCommandHandler extends SubCommandHandler {

    public CustomSubCommandHandler(CmdLineParser parser, OptionDef option, Setter<Object> setter) {
        super(parser, option, setter);
    }

    @Override
    public String getMetaVariable(ResourceBundle rb) {
        return " ";
    }
}
