// Stand-in for Play Games Services' AchievementBuffer: loaded achievements, released after reading.
package app.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) { this.achievements = new ArrayList<>(achievements); }

    @Override
    public Iterator<Achievement> iterator() { return achievements.iterator(); }

    public void release() { achievements.clear(); }
}
