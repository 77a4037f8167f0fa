// Replacement for the media SDK's native FFmpegUtils: runs the system's ffmpeg program (Debian's ffmpeg) with the same arguments.
package com.cyranor.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegUtils {
    /** Runs ffmpeg with commands (a leading "ffmpeg" is accepted) and returns its exit code; -1 if it cannot run. */
    public static int execute(String[] commands) {
        if (commands == null || commands.length == 0) return -1;
        List<String> cmd = new ArrayList<>(Arrays.asList(commands));
        if (cmd.get(0).equals("ffmpeg") || cmd.get(0).endsWith("/ffmpeg")) cmd.remove(0);
        cmd.add(0, "ffmpeg");
        if (!cmd.contains("-y")) cmd.add(1, "-y");
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.to(new File(System.getProperty("java.io.tmpdir"), "ffmpeg.log"))).start();
            return p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
