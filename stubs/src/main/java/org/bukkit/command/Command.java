// Paper API stand-in.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String permission;
    private String usageMessage = "";

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { usageMessage = usage == null ? "" : usage; return this; }


    /** True when the sender has the command's permission (or it has none); tells the sender otherwise. */
    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        // Always sends this fixed text; Bukkit sends the command's own permission message when one
        // is set.
        target.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
