// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
