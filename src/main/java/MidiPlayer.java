/*
 * Plays MIDI clips on a low-priority background thread. Callers load realized players with
 * loadPlayer or loadPlayers, then call play, which only records an index and loop count. run polls
 * every 50 ms and, under the same monitor as the public methods, starts, restarts or stops the
 * matching player. requestStop posts -2, after which run releases every player and ends, so the
 * thread must be running for shutdown to free anything.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music/sound player.
 * Loads MIDI entries from the resource archive and plays one of them on request.
 * The run() loop polls with a 50ms sleep and switches players as needed.
 */
public final class MidiPlayer extends Thread
{
    private Player[] players;       // all loaded players
    private Player currentPlayer;   // currently playing player
    private int playerCount = 0;
    private int loopCount;
    /**
     * A value of 0 or more asks for a start; run() handles it and resets it to -1 in one pass under
     * the lock, so a request made meanwhile waits for the pass and is not lost.
     */
    private int loopState = -1;     // -1=stopped, >=0=play index, -2=shutdown

    public MidiPlayer()
    {
        setPriority(Thread.MIN_PRIORITY);
        currentPlayer = null;
        playerCount = 0;
        loopState = -1;
    }

    public final synchronized void requestStop() { loopState = -2; }

    public final synchronized void releasePlayers()
    {
        // Each player is stopped and closed in its own catch, so a failing or null entry does not
        // leave the rest open; resetting loopState drops any pending request.
        stopCurrentPlayer();
        if (players != null && players.length > 0)
        {
            for (int i = 0; i < players.length; i = i + 1)
            {
                try { players[i].stop(); players[i].close(); }
                catch (Throwable _e) { }
                players[i] = null;
            }
        }
        players = null;
        playerCount = 0;
        loopState = -1;
        System.gc();
    }

    /**
     * Only stops the player, which stays realized in players so a later play can restart it
     * without reloading.
     */
    private synchronized void stopCurrentPlayer()
    {
        if (currentPlayer != null)
        {
            try { currentPlayer.stop(); }
            catch (Throwable _e) { }
            currentPlayer = null;
            System.gc();
        }
    }

    public final synchronized void loadPlayer(ResourceArchive sndArchive, int midiId)
    {
        // Replaces all players with one at index 0; if reading or realizing fails the slot stays
        // null, and run's catch turns a request for it into silence.
        releasePlayers();
        playerCount = 1;
        players = new Player[playerCount];
        try
        {
            java.io.ByteArrayInputStream stream = new java.io.ByteArrayInputStream(sndArchive.readEntry(7));
            players[0] = Manager.createPlayer(stream, "audio/midi");
            players[0].realize();
        }
        catch (java.lang.Exception e) { }
        System.gc();
    }

    public final synchronized void loadPlayers(ResourceArchive sndArchive, int[] midiIds)
    {
        releasePlayers();
        // A null or empty list leaves players null, so run skips every request; an entry that
        // fails to load stays null while later entries still load.
        if (midiIds != null && midiIds.length > 0)
        {
            playerCount = midiIds.length;
            players = new Player[playerCount];
            for (int i = 0; i < playerCount; i = i + 1)
            {
                try
                {
                    java.io.ByteArrayInputStream stream = new java.io.ByteArrayInputStream(sndArchive.readEntry(midiIds[i]));
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                    players[i].realize();
                    System.gc();
                }
                catch (java.lang.Exception e) { players[i] = null; }
            }
        }
    }

    public final synchronized void play(int playerIndex, int repeatCount, int immediate)
    {
        System.err.println("ss " + playerIndex);
        // Any immediate value but 1 cancels instead of queuing; repeatCount 0 or below becomes -1,
        // which setLoopCount treats as looping forever, e.g. play(2, 3, 1) queues player 2 for
        // three plays.
        loopState = (immediate == 1) ? playerIndex : -1;
        loopCount = (repeatCount > 0) ? repeatCount : -1;
        if (loopState == -1) stopCurrentPlayer();
    }

    @Override
    public final void run()
    {
        while (true)
        {
            // Checked once without the lock and again inside it, since play or releasePlayers may
            // change loopState in between.
            if (loopState > -1) synchronized (this)
            {
                MidiPlayer midi = this;
                // Skipped once releasePlayers() has nulled the array.
                if (loopState > -1 && midi.players != null && loopState < midi.players.length)
                {
                    if (midi.currentPlayer != null && midi.currentPlayer == midi.players[midi.loopState])
                    {
                        try
                        {
                            // Same player: stopped first because setLoopCount throws on a started
                            // Player, and a negative media time is treated as zero, so the clip
                            // restarts from the beginning; the seek has its own catch so a player
                            // that cannot seek still starts.
                            midi.currentPlayer.stop();
                            if (midi.currentPlayer.getState() == Player.UNREALIZED)
                                midi.currentPlayer.realize();
                            midi.currentPlayer.setLoopCount(midi.loopCount);
                            try { midi.currentPlayer.setMediaTime(-1L); }
                            catch (Throwable _e) { }
                            if (midi.currentPlayer.getState() == Player.REALIZED)
                                midi.currentPlayer.prefetch();
                            midi.currentPlayer.start();
                        }
                        catch (java.lang.Exception e) { }
                    }
                    else
                    {
                        // The old player is stopped first; a null slot from a failed load throws
                        // below and leaves currentPlayer null.
                        midi.stopCurrentPlayer();
                        midi.currentPlayer = midi.players[midi.loopState];
                        try
                        {
                            if (midi.currentPlayer.getState() == Player.UNREALIZED)
                                midi.currentPlayer.realize();
                            midi.currentPlayer.setLoopCount(midi.loopCount);
                            try { midi.currentPlayer.setMediaTime(-1L); }
                            catch (Throwable _e) { }
                            if (midi.currentPlayer.getState() != Player.PREFETCHED)
                                midi.currentPlayer.prefetch();
                            midi.currentPlayer.start();
                        }
                        catch (java.lang.Exception e) { midi.currentPlayer = null; }
                    }
                }
                else
                    midi.stopCurrentPlayer();
                // Cleared after every pass, even for an out-of-range index, so each request is
                // handled once.
                midi.loopState = -1;
                System.gc();
            }
            try { sleep(50L); }
            catch (java.lang.Exception _e) { }
            // Checked only after the sleep, so shutdown takes effect within about 50 ms.
            if (loopState == -2)
            {
                releasePlayers();
                return;
            }
        }   // end while true
    }
}
