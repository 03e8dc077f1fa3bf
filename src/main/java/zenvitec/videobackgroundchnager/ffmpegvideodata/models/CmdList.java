package zenvitec.videobackgroundchnager.ffmpegvideodata.models;

import java.util.ArrayList;

/**
 * The words of an ffmpeg command, in order, the program's name first.
 */
public class CmdList extends ArrayList<String> {
}
