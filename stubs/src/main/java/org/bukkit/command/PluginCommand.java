// Paper API stand-in: a command from plugin.yml; its executor defaults to the plug-in.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        owningPlugin = owner;
        executor = owner;
    }

    /** Checks the permission, runs the executor and sends the usage lines when it returns false. */
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!testPermission(sender)) return true;
        // Executor exceptions pass through unwrapped, and there is no check that the plug-in is
        // enabled; Bukkit checks this and wraps such exceptions in CommandException.
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
