/*
 * Reads an internal game file line by line through a buffered reader and returns each line with
 * its newline put back.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;

public class FileLineReader extends LineReader {

    private BufferedReader reader;

    public FileLineReader(String path) {
        this.reader = new BufferedReader(Gdx.files.internal(path).reader());
    }

    public FileLineReader(String path, String encoding) {
        this.reader = new BufferedReader(Gdx.files.internal(path).reader(encoding));
    }

    @Override
    public String readLine() throws IOException {
        String line = this.reader.readLine();
        // BufferedReader strips the line terminator, so one "\n" is appended, e.g. "ab\r\n" comes
        // back as "ab\n"; null passes through to signal end of file.
        return line == null ? line : line + "\n";
    }

    @Override
    public void close() throws IOException {
        this.reader.close();
    }
}
