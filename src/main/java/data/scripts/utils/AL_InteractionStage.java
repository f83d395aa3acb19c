/*
 * Models a chain of dialog stages. Each stage keeps a link to the stage it was created from, an
 * optional init script, and handlers looked up by name; back() reruns the previous stage's init
 * script and returns that stage.
 */
package data.scripts.utils;

import com.fs.starfarer.api.Script;

import java.util.HashMap;

public class AL_InteractionStage {
    public static class Stage {
        boolean isBaseStage = false;
        Script initScriptToRun = null;
        Stage previousStage = null;
        HashMap<String, Script> handlers = new HashMap<>();

        public Stage() {
            isBaseStage = true;
        }

        public Stage(Stage previousStage) {
            this.previousStage = previousStage;
        }

        /**
         * Requires setInitScriptToRun first. Returns this so a stage can be entered and used in
         * one expression.
         */
        public Stage runInitScript() {
            initScriptToRun.run();
            return this;
        }

        public static final Stage convertToStage(Stage entry) {
            return entry.runInitScript();
        }

        public void setInitScriptToRun(Script initScriptToRun) {
            this.initScriptToRun = initScriptToRun;
        }

        public void setHandler(String name, Script script) {
            handlers.put(name, script);
        }

        public void callHandler(String name) {
            if (handlers.containsKey(name)) handlers.get(name).run();
        }

        /**
         * Must not be called on a base stage, whose previousStage is null.
         */
        public Stage back() {
            previousStage.runInitScript();
            return previousStage;
        }
    }
}
