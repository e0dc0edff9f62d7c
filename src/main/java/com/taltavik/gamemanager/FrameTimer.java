package com.taltavik.gamemanager;

/**
 * Timer that counts frames (60 per second) while it is running.
 * It does not start on instantiation.
 */

public class FrameTimer {

    /**
     * Counts frames at 60 per second, for example 0.5 s becomes 30 frames.
     */
    private int elapsedFrames;

    private float durationFrames;

    private boolean running;

    public FrameTimer(float durationInSeconds) {
        this.setDuration(durationInSeconds);
    }

    private void setDuration(float durationInSeconds) {
        this.durationFrames = durationInSeconds * 60;
        this.reset();
    }

    /**
     * Call this once per frame.
     *
     * <p>When the duration has passed, the frame count is reset and the timer keeps running.</p>
     *
     * @return true if this timer has expired
     */
    public boolean update() {

        if (running) {

            //Increment the number of frames we've been alive for
            elapsedFrames++;

            // Strictly greater, so a 30-frame timer reports on the 31st update.
            if (elapsedFrames > durationFrames) {

                //Reset the timer
                this.reset();
                return true;

            }
        }

        return false;
    }

    public void start() {
        this.running = true;
        this.reset();
    }

    public void stop() {
        // Stopping also clears the count, so start always begins again from zero.
        this.running = false;
        this.reset();
    }

    private void reset() {

        this.elapsedFrames = 0;
    }


    public boolean isRunning() {
        return this.running;
    }

}
