package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * A replacement for MMAPI's Manager. The MIDI player in microemu-midp returns null from
 * getControls() and the full MMAPI is not served, so createPlayer(InputStream, String), the one
 * member the game calls, returns a small MIDI player on javax.sound.midi whose getControls()
 * lists its VolumeControl. Where no MIDI device can be opened, realize, prefetch and start throw
 * MediaException. This class must come before microemu-midp on the classpath.
 */
public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        // A null type fails here with MediaException, while MMAPI would try to find the content
        // type from the stream's data.
        if (!"audio/midi".equals(type)) {
            throw new MediaException("unsupported type: " + type);
        }
        try {
            return new MidiPlayer(MidiSystem.getSequence(stream));
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new MediaException(e.toString());
        }
    }

    /** Plays a MIDI sequence on the default synthesizer. Player listeners get no events. */
    static final class MidiPlayer implements Player {

        private final Sequence sequence;
        private final Volume volume = new Volume();
        private Sequencer sequencer;
        private Synthesizer synth;
        private int state = UNREALIZED;
        private int loopCount = 1;

        MidiPlayer(Sequence sequence) {
            this.sequence = sequence;
        }

        public synchronized void realize() throws MediaException {
            checkOpen();
            if (state >= REALIZED) {
                return;
            }
            try {
                synth = MidiSystem.getSynthesizer();
                synth.open();
                sequencer = MidiSystem.getSequencer(false);
                sequencer.open();
                sequencer.getTransmitter().setReceiver(synth.getReceiver());
                sequencer.setSequence(sequence);
            } catch (Exception e) {
                release();
                throw new MediaException("no MIDI device: " + e);
            }
            state = REALIZED;
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state < PREFETCHED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            prefetch();
            if (state == STARTED) {
                return;
            }
            sequencer.setLoopCount(loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
            volume.apply();
            sequencer.start();
            state = STARTED;
        }

        public synchronized void stop() {
            checkOpen();
            if (state == STARTED) {
                sequencer.stop();
                state = PREFETCHED;
            }
        }

        public synchronized void deallocate() {
            checkOpen();
            stop();
            // Unlike MMAPI's deallocate, which frees scarce devices, this stub keeps the sequencer
            // and synthesizer open until close.
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            release();
            state = CLOSED;
        }

        private void release() {
            if (sequencer != null) {
                sequencer.close();
                sequencer = null;
            }
            if (synth != null) {
                synth.close();
                synth = null;
            }
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            checkOpen();
            // Before realize this returns 0 without error, where MMAPI throws
            // IllegalStateException for an UNREALIZED player.
            if (sequencer != null) {
                sequencer.setMicrosecondPosition(Math.max(0, now));
            }
            return getMediaTime();
        }

        public synchronized long getMediaTime() {
            return sequencer != null ? sequencer.getMicrosecondPosition() : 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            // This answers even after close, where MMAPI throws IllegalStateException in the
            // CLOSED state.
            return sequence.getMicrosecondLength();
        }

        public String getContentType() {
            // The type is fixed in every state here, while MMAPI throws IllegalStateException when
            // the player is UNREALIZED or CLOSED.
            return "audio/midi";
        }

        public synchronized void setLoopCount(int count) {
            checkOpen();
            if (state == STARTED) {
                throw new IllegalStateException("started");
            }
            if (count == 0) {
                throw new IllegalArgumentException("loop count 0");
            }
            loopCount = count;
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        /** Lists the VolumeControl in any state, also before realize succeeds. */
        public Control[] getControls() {
            // MMAPI throws IllegalStateException here for an UNREALIZED or CLOSED player.
            return new Control[] {volume};
        }

        public Control getControl(String name) {
            return "VolumeControl".equals(name)
                    || "javax.microedition.media.control.VolumeControl".equals(name) ? volume : null;
        }

        /** Sets the playback volume through channel volume (CC7) on every synthesizer channel. */
        final class Volume implements VolumeControl {

            private int level = 100;
            private boolean muted;

            public void setMute(boolean mute) {
                muted = mute;
                apply();
            }

            public boolean isMuted() {
                return muted;
            }

            public int setLevel(int newLevel) {
                level = Math.max(0, Math.min(100, newLevel));
                apply();
                return level;
            }

            public int getLevel() {
                return level;
            }

            void apply() {
                synchronized (MidiPlayer.this) {
                    if (synth == null) {
                        return;
                    }
                    int value = muted ? 0 : level * 127 / 100;
                    MidiChannel[] channels = synth.getChannels();
                    for (int i = 0; i < channels.length; i++) {
                        if (channels[i] != null) {
                            channels[i].controlChange(7, value);
                        }
                    }
                }
            }
        }
    }
}
