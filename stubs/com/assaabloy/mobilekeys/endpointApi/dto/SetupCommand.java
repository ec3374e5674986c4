// Stand-in for the vendor's SetupCommand: a command of the setup protocol, known by its type.
package com.assaabloy.mobilekeys.endpointApi.dto;

public class SetupCommand {
    public enum CommandType { CDM, AKE, PERSONALIZE, POLL }

    private final CommandType commandType;

    public SetupCommand(CommandType commandType) {
        this.commandType = commandType;
    }

    public CommandType getCommandType() {
        return commandType;
    }
}
