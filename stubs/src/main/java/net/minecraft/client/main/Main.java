// Stand-in for Minecraft's launcher: prints each line with the tick number, creates the client and runs it.
package net.minecraft.client.main;

import java.io.PrintStream;
import net.minecraft.class_310;

public class Main {
    /**
     * Arguments are ignored; Minecraft's launcher parses them.
     */
    public static void main(String[] args) throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                console.println("[tick " + (class_310.method_1551() == null ? 0 : class_310.method_1551().tick) + "] " + line);
            }
        });
        new class_310().run();
    }
}
