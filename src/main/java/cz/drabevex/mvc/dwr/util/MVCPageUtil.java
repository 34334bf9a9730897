/*
 * Runnable tasks that queue JavaScript into the DWR script sessions the caller has selected. There
 * are three kinds: raw script text, a call of a global client function, or a call on the page view
 * of one module. Each task keeps its inputs from construction and builds and sends the script only
 * when run. It must therefore run inside the session scope the caller has set up, because
 * ScriptSessions targets whatever sessions are current at that moment.
 */
package cz.drabevex.mvc.dwr.util;

import cz.drabevex.mvc.context.PageMetadata;

import org.directwebremoting.ScriptBuffer;
import org.directwebremoting.ScriptSessions;

// Tasks for DwrUtil.withCurrentSession / withPage that send script to the target script sessions.
public final class MVCPageUtil {
    private MVCPageUtil() {
    }

    public static class AddScriptTask implements Runnable {
        private final String script;

        public AddScriptTask(String script) {
            this.script = script;
        }

        @Override
        public void run() {
            ScriptSessions.addScript(script);
        }
    }

    /**
     * The args array is handed to addFunctionCall as its varargs, so each element becomes one
     * argument of the client call.
     */
    public static class AddCallTask implements Runnable {
        private final String function;
        private final Object[] args;

        public AddCallTask(String function, Object[] args) {
            this.function = function;
            this.args = args;
        }

        @Override
        public void run() {
            ScriptSessions.addFunctionCall(function, args);
        }
    }

    // Calls function on the page's view: if ($View('<module>')) $View('<module>').function(args...);
    public static class AddViewCallTask implements Runnable {
        private final String module;
        private final String function;
        private final Object[] args;

        /**
         * context must be a PageMetadata, or the cast fails here at construction; only its module
         * name is kept.
         */
        public AddViewCallTask(Object context, String function, Object[] args) {
            this.module = ((PageMetadata) context).getModule();
            this.function = function;
            this.args = args;
        }

        @Override
        public void run() {
            ScriptBuffer script = new ScriptBuffer();
            // Module and every argument go through appendData, which renders them as JavaScript
            // values; function is inserted as script text unchanged.
            script.appendScript("if ($View(").appendData(module).appendScript(")) $View(").appendData(module)
                    .appendScript(").").appendScript(function).appendScript("(");
            // Commas go only between arguments: function reload with args {5, 7} ends as
            // .reload(5,7); and an empty array gives .reload();. args must not be null, since its
            // length is read.
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    script.appendScript(",");
                }
                script.appendData(args[i]);
            }
            script.appendScript(");");
            ScriptSessions.addScript(script);
        }
    }
}
