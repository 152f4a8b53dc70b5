// Stand-in host: the console; may do everything, and what it is sent goes to the log.
package standin;

import java.util.function.Consumer;

import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {
    private final Consumer<String> log;

    StandInConsole(Consumer<String> log) {
        this.log = log;
    }

    @Override
    public void sendMessage(String message) {
        log.accept(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
