/**
 * A row of the championship table: a driver's name and points.
 */
final class ScoreEntry {
	int points;
	String name;

	/**
	 * Points come first, then the name; both are kept as given.
	 */
	ScoreEntry(int points, String name) {
		this.points = points;
		this.name = name;
	}
}
