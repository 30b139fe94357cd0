/*
 * Plain data holder for one recording: database id, display name, file path, duration in
 * milliseconds and file name. Each field has a getter and a setter, none of which check their
 * values; the id stays 0 until set.
 */
package com.brateza.screenrecorder.videos;

public class VideoItem {

    private int id;
    private String name;
    private String path;
    private long duration;
    private String fileName;

    public int getId() { return id;  }

    public String getName() {
        return name;
    }

    public String getPath(){
        return path;
    }

    public long getDuration() { return duration; }

    public String getFileName() { return fileName; }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setPath(String path) { this.path = path; }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) { this.fileName = fileName; }
}
