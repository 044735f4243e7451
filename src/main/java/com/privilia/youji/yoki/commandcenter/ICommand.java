/*
 * Handler stored in CommandsCenter; execute receives null when it is invoked without arguments.
 */
package com.privilia.youji.yoki.commandcenter;

/**
 * 命令接口，所有的命令都必须集成该接口
 *
 */
public interface ICommand {
    void execute(Object[] message);
}
