/*
 * Static registry that maps integer command ids to ICommand handlers. Each execute overload wraps
 * its argument into an array and calls the handler registered for the id, and does nothing when no
 * handler is registered. The registry is a plain HashMap with no synchronisation.
 */
package com.privilia.youji.yoki.commandcenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令中心, 用于命令的注册和调用
 *
 */
public class CommandsCenter {
    /**
     * 注册所有的命令
     *
     */
    private static Map<Integer, ICommand> commands = new HashMap<Integer, ICommand>();

    private CommandsCenter() {
    }

    /**
     * 获取指定Id的命令
     *
     * @return ICommand命令
     */
    public static ICommand getCommand(int id) {
        return commands.get(id);
    }

    /**
     * 指定Id，执行其命令
     *
     * @return void
     */
    public static void execute(int id, String text){
        // The handler gets a one-element String array; it arrives as Object[], so element casts
        // work but storing a non-String into it would throw.
        String[] str = {text};
        execute(id, str);
    }

    public static void execute(int id, Object object) {
        Object[] objectsMsg = new Object[1];
        objectsMsg[0] = object;
        execute(id, objectsMsg);
    }

    public static void execute(int id, Object[] objs) {
        ICommand command = getCommand(id);
        // An id with no handler, or one cleared by unRegist, is skipped silently.
        if (command != null) {
            command.execute(objs);
        }
    }

    /**
     * 指定Id，无参时执行其命令
     *
     * @return void
     */
    public static void execute(int id) {
        ICommand command = getCommand(id);
        if (command != null) {
            // Handlers run with no arguments receive null instead of an empty array, so they must
            // check for null before indexing.
            command.execute(null);
        }
    }

    /**
     * 指定Id，注册其命令
     *
     * @return void
     */
    public static void regist(int id, ICommand command) {
        // A second registration under the same id replaces the first.
        commands.put(id, command);
    }

    /**
     * 指定Id，注销其命令
     *
     * @return void
     */
    public static void unRegist(int id) {
        // The key is kept with a null value instead of being removed, which getCommand and execute
        // treat the same as an id that was never registered.
        commands.put(id, null);
    }

    /**
     * 注销所有的命令
     *
     * @return void
     */
    public static void unRegistAll() {
        // Swaps in a fresh empty map instead of clearing the shared one.
        commands = new HashMap<Integer, ICommand>();
    }

}
