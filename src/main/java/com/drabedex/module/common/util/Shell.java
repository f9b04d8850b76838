/*
 * Runs shell command lines through one sh or su process, feeding them on standard input and
 * collecting the exit code and output into a CommandResult. runCommand wraps a single command with
 * output collection turned on. runCommands writes each non-null command, then exit, reads or
 * drains the output and waits for the process. It always closes the streams and destroys the
 * process afterwards.
 */
package com.drabedex.module.common.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 执行命令的工具类
 */
public class Shell {


    public static CommandResult runCommand(String command, boolean requestRoot) {
        return runCommands(new String[]{command}, requestRoot, true);
    }

    /**
     * Returns exit code -1 with null messages for null or empty input. It also keeps -1 when
     * starting or talking to the process throws before waitFor returns. Output strings are null
     * unless isNeedResultMsg is true.
     */
    public static CommandResult runCommands(String[] commands, boolean requestRoot, boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        BufferedReader successResult = null;
        BufferedReader errorResult = null;

        Process process = null;
        DataOutputStream os = null;
        StringBuilder errorMsgBuilder = null;
        StringBuilder successMsgBuilder = null;

        try {
            process = Runtime.getRuntime().exec(requestRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            // Null entries are skipped, so {"ls", null} sends only "ls" before exit.
            for (String command : commands) {
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }

            // Without this exit line the shell keeps waiting for more input, and waitFor would not
            // return.
            os.writeBytes("exit\n");
            os.flush();

            if (isNeedResultMsg) {
                successMsgBuilder = new StringBuilder();
                errorMsgBuilder = new StringBuilder();
                successResult = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(
                        new InputStreamReader(process.getErrorStream(), "UTF-8"));
                // Lines are appended without separators, so output "a\nb" comes back as "ab".
                // Standard output is read to the end before standard error is read.
                String s;
                while ((s = successResult.readLine()) != null) {
                    successMsgBuilder.append(s);
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsgBuilder.append(s);
                }
            } else {
                // unread output would fill the pipe and keep the command from exiting
                while (process.getInputStream().read() != -1) {
                }
            }
            result = process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeAll(os, successResult, errorResult);

            if (process != null) {
                process.destroy();
            }
        }
        // output read before a failure is still returned
        return new CommandResult(result,
                successMsgBuilder == null ? null : successMsgBuilder.toString(),
                errorMsgBuilder == null ? null : errorMsgBuilder.toString());
    }


    /**
     * exitCode holds the process exit status, or -1 when none was obtained.
     */
    public static class CommandResult {

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.exitCode = result;
            this.output = successMsg;
            this.errorOutput = errorMsg;
        }

        public int exitCode;
        // 成功信息
        public String output;
        // 错误信息
        public String errorOutput;
    }
}
