/*
 * A CLI subcommand; run does its work and may throw any exception.
 */
package com.branovex.drmtoday.tools.cli;

public interface Command {

    void run() throws Exception;
}
