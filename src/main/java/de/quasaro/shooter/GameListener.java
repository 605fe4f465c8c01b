package de.quasaro.shooter;

/**
 * Interface GameListener
 *
 * Implemented to be called with the GameLoop
 * 
 */
public interface GameListener
{
    /**
     * Called with the GameLoop that raised the event.
     */
    public void handle( GameLoop game );
}
