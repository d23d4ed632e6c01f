package sk.minotra.soccer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import platform.graphics.Canvas;

/**
 * The cup: 16 countries in 4 groups of 4 (country / 4), 3 group matchdays, then quarter-finals,
 * semi-finals and the final, 6 matches for the player; the other games are simulated.
 */
public final class Tournament {
	// stats columns
	private static final int PLAYED = 0;
	/**
	 * WON, LOST and DRAWN (1, 2, 3) are also the result codes passed to addStat and kept in
	 * lastResult.
	 */
	private static final int WON = 1;
	private static final int LOST = 2;
	private static final int DRAWN = 3;
	private static final int POINTS = 4;
	private static final int GOALS = 5;

	/** Group round robin by slot in the group (country % 4): the two pairs of each matchday. */
	private static final int[][][] SCHEDULE = {
		{ { 0, 1 }, { 2, 3 } },
		{ { 0, 2 }, { 1, 3 } },
		{ { 0, 3 }, { 1, 2 } },
	};
	private static final int GROUP_MATCHES = 3;
	/**
	 * Three group matchdays, then the quarter-final, semi-final and final.
	 */
	private static final int LAST_MATCH = 6;

	private static final int MARGIN = 4;
	private static final int PLAYER_ROW_COLOR = 0x2050A0;
	private static final int OPPONENT_ROW_COLOR = 0x805020;

	/** Player matches completed; during the player's k-th match it is k - 1. */
	public int round;
	private int playerTeam;
	private int opponent;
	private int state;
	/** The last matchday whose other games have been played. */
	private int simulatedDay;
	/** The player's result in the last match: WON, LOST or DRAWN. */
	private int lastResult;
	/** stats[country][PLAYED, WON, LOST, DRAWN, POINTS, GOALS]. */
	private final int[][] stats = new int[16][6];
	/** order[group][row]: the countries of each group in table order. */
	private final int[][] order = new int[4][4];
	/** Knockout pairs (draw[2i], draw[2i + 1]) of the current round; 0 during the groups. */
	private final int[] draw = new int[8];
	private int drawSize;

	private final Random random = new Random();

	public Tournament() {
		reset();
	}

	/** A new cup: no stats, no matches, the groups in country order, no knockout draw. */
	public void reset() {
		round = 0;
		opponent = 0;
		state = 0;
		simulatedDay = 0;
		lastResult = 0;
		for (int i = 0; i < 16; i++) {
			for (int s = 0; s < 6; s++) {
				stats[i][s] = 0;
			}
			// Country i sits in group i / 4 at row i % 4; e.g. country 6 is row 2 of group 1 (B).
			order[i >> 2][i & 3] = i;
		}
		drawSize = 0;
	}

	public void setPlayerCountry(int country) {
		playerTeam = country;
	}

	public int getPlayerTeam() {
		return playerTeam;
	}

	/** The opponent of the last getNextOpponent call, the one being played. */
	public int getOpponentTeam() {
		return opponent;
	}

	/** The player's opponent in match round + 1. */
	public int getNextOpponent() {
		opponent = findOpponent();
		return opponent;
	}

	private int findOpponent() {
		// In the groups the opponent follows from the player's slot; e.g. country 6 (slot 2) meets
		// slot 3, country 7, on matchday 0.
		if (round < GROUP_MATCHES) {
			int group = playerTeam >> 2;
			int[][] day = SCHEDULE[round];
			for (int p = 0; p < day.length; p++) {
				if (day[p][0] == (playerTeam & 3)) {
					return (group << 2) + day[p][1];
				}
				if (day[p][1] == (playerTeam & 3)) {
					return (group << 2) + day[p][0];
				}
			}
		}
		// Knockout pairs sit at even and odd indices, so i ^ 1 is the partner's index.
		for (int i = 0; i < drawSize; i++) {
			if (draw[i] == playerTeam) {
				return draw[i ^ 1];
			}
		}
		// Out of the draw: the last opponent is returned unchanged.
		return opponent;
	}

	/** The number of the match just played, 1..6. */
	public int getMatchNumber() {
		return round;
	}

	public void addStat(int team, int stat, int n) {
		stats[team][stat] += n;
		// Only the player's result codes set lastResult; goals (column 5) and the opponent's
		// results do not.
		if (team == playerTeam && stat >= WON && stat <= DRAWN) {
			lastResult = stat;
		}
	}

	/**
	 * Counts the player's match just played: played games and points of all teams, and round.
	 * After the player's last group match the other games of that matchday are played and the
	 * group is ordered here, so the table shown next is complete before the knockout draw.
	 */
	public void updateStandings() {
		// PLAYED and POINTS are derived from the result columns here, so callers only add results
		// and goals.
		recount();
		round++;
		// Runs the third matchday now; the playOtherMatches call that follows then finds
		// simulatedDay == round and only makes the draw.
		if (round == GROUP_MATCHES) {
			playGroupDay();
		}
	}

	private void recount() {
		for (int i = 0; i < 16; i++) {
			stats[i][PLAYED] = stats[i][WON] + stats[i][LOST] + stats[i][DRAWN];
			stats[i][POINTS] = 3 * stats[i][WON] + stats[i][DRAWN];
		}
	}

	/**
	 * Plays the other games of matchday round with random scores, once per matchday. After the
	 * last group day the quarter-finals are drawn (A1-B2, C1-D2, B1-A2, D1-C2); after a knockout
	 * round the winners move on, in pair order.
	 */
	public void playOtherMatches() {
		// Repeat calls during the groups do nothing, because playGroupDay checks simulatedDay.
		if (round <= GROUP_MATCHES) {
			playGroupDay();
			// drawSize == 0 makes sure the draw is made only once.
			if (round == GROUP_MATCHES && drawSize == 0) {
				// g = 0 fills A1-B2 at 0-1 and B1-A2 at 4-5; g = 2 fills C1-D2 at 2-3 and D1-C2 at
				// 6-7. Winners move to i / 2, so A1-B2 meets C1-D2 in the semi-final.
				for (int g = 0; g < 4; g += 2) {
					draw[g] = order[g][0];
					draw[g + 1] = order[g + 1][1];
					draw[g + 4] = order[g + 1][0];
					draw[g + 5] = order[g][1];
				}
				drawSize = 8;
			}
			return;
		}
		// Each knockout round is resolved once; after the final (round 6) nothing is left to play.
		if (simulatedDay >= round || round >= LAST_MATCH) {
			return;
		}
		simulatedDay = round;
		for (int i = 0; i < drawSize; i += 2) {
			int winner;
			if (draw[i] == playerTeam || draw[i + 1] == playerTeam) {
				// Any result but WON puts the opponent through.
				winner = lastResult == WON ? playerTeam : (draw[i] == playerTeam ? draw[i + 1] : draw[i]);
			} else {
				winner = playGame(draw[i], draw[i + 1], true);
			}
			// Writing to i >> 1 while reading at i and i + 1 only overwrites slots already read: i
			// >> 1 <= i.
			draw[i >> 1] = winner;
		}
		// Halves 8 to 4 to 2; recount then brings PLAYED and POINTS up to date with the knockout
		// results.
		drawSize >>= 1;
		recount();
	}

	/** Plays the other group games of matchday round, once, and orders the groups. */
	private void playGroupDay() {
		// Round 0 has no finished matchday. simulatedDay makes each day run once, whether reached
		// from updateStandings or from playOtherMatches.
		if (round == 0 || simulatedDay >= round) {
			return;
		}
		simulatedDay = round;
		// round - 1 is the matchday the player has just finished.
		int[][] day = SCHEDULE[round - 1];
		for (int group = 0; group < 4; group++) {
			for (int p = 0; p < day.length; p++) {
				int home = (group << 2) + day[p][0];
				int away = (group << 2) + day[p][1];
				// The player's pair is skipped; its result comes in through addStat.
				if (home != playerTeam && away != playerTeam) {
					playGame(home, away, false);
				}
			}
		}
		recount();
		sortStandings();
	}

	/** Plays one simulated game and returns the winner, or -1 for a draw (knockout games have a winner). */
	private int playGame(int home, int away, boolean knockout) {
		// Each side scores 0 to 3.
		int homeGoals = random.nextInt(4);
		int awayGoals = random.nextInt(4);
		// A level knockout score gets one more goal for a random side, e.g. 2-2 becomes 3-2 or
		// 2-3, so there is always a winner.
		if (knockout && homeGoals == awayGoals) {
			if (random.nextInt(2) == 0) {
				homeGoals++;
			} else {
				awayGoals++;
			}
		}
		// GOALS counts goals scored only; it is the second tiebreak in ranksAbove.
		stats[home][GOALS] += homeGoals;
		stats[away][GOALS] += awayGoals;
		if (homeGoals == awayGoals) {
			stats[home][DRAWN]++;
			stats[away][DRAWN]++;
			return -1;
		}
		int winner = homeGoals > awayGoals ? home : away;
		stats[winner][WON]++;
		stats[winner == home ? away : home][LOST]++;
		return winner;
	}

	/** Orders every group by points, then goals, then wins; ties keep the country order. */
	public void sortStandings() {
		for (int g = 0; g < 4; g++) {
			int[] rows = order[g];
			// Insertion sort of four rows.
			for (int i = 1; i < 4; i++) {
				int team = rows[i];
				int j = i - 1;
				// The final a < b test in ranksAbove means two different teams never rank above
				// each other, so full ties end up in country order.
				while (j >= 0 && ranksAbove(team, rows[j])) {
					rows[j + 1] = rows[j];
					j--;
				}
				rows[j + 1] = team;
			}
		}
	}

	private boolean ranksAbove(int a, int b) {
		if (stats[a][POINTS] != stats[b][POINTS]) {
			return stats[a][POINTS] > stats[b][POINTS];
		}
		if (stats[a][GOALS] != stats[b][GOALS]) {
			return stats[a][GOALS] > stats[b][GOALS];
		}
		if (stats[a][WON] != stats[b][WON]) {
			return stats[a][WON] > stats[b][WON];
		}
		return a < b;
	}

	/** Orders the player's group for the table shown before the cup starts. */
	public void prepareTable() {
		sortStandings();
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Whether the player has another match: always in the groups, then while still in the draw. */
	public boolean hasNextMatch() {
		if (round < GROUP_MATCHES) {
			return true;
		}
		if (round >= LAST_MATCH) {
			return false;
		}
		for (int i = 0; i < drawSize; i++) {
			if (draw[i] == playerTeam) {
				return true;
			}
		}
		return false;
	}

	/** The group letter of a country, "A".."D". */
	public String getGroupName(int country) {
		return String.valueOf((char) ('A' + (country >> 2)));
	}

	/** Title of the table: the player's group, or the knockout round. */
	public String getTitle() {
		// 0 means the groups; 8, 4 and 2 are the quarter-finals, semi-finals and final.
		if (drawSize == 0) {
			return MyApplication.texts.get("GROUP") + " " + getGroupName(playerTeam);
		}
		if (drawSize == 8) {
			return MyApplication.texts.get("QUARTER");
		}
		if (drawSize == 4) {
			return MyApplication.texts.get("SEMI");
		}
		return MyApplication.texts.get("FINAL");
	}

	/** Height of what paint draws: a header and four rows, or one row per knockout pair. */
	public int getTableHeight() {
		if (drawSize == 0) {
			return 5 * TextRenderer.getLineHeight();
		}
		return (drawSize >> 1) * TextRenderer.getLineHeight();
	}

	/**
	 * Draws the player's group table (country, played, won, drawn, lost, goals, points) or the
	 * knockout pairs, top-left at x, y. The player's row is marked; upcoming also marks the
	 * next opponent's row in the group table.
	 */
	public void paint(Canvas g, int x, int y, boolean upcoming) {
		int lineHeight = TextRenderer.getLineHeight();
		int left = x + MARGIN;
		// The right edge comes from the screen width, not from x.
		int right = MatchScreen.screenWidth - MARGIN;
		if (drawSize != 0) {
			for (int i = 0; i < drawSize; i += 2) {
				if (draw[i] == playerTeam || draw[i + 1] == playerTeam) {
					g.setColor(PLAYER_ROW_COLOR);
					g.fillRect(left, y, right - left, lineHeight);
				}
				String pair = Constants.countryNames[draw[i]] + " - " + Constants.countryNames[draw[i + 1]];
				// >> binds more loosely than -, so the whole free width is halved and the pair is
				// centred.
				TextRenderer.draw(g, left + (right - left - TextRenderer.getWidth(pair) >> 1), y, pair);
				y += lineHeight;
			}
			return;
		}
		String[] headers = {
			MyApplication.texts.get("TABLE_PLAYED"),
			MyApplication.texts.get("TABLE_WON"),
			MyApplication.texts.get("TABLE_DRAWN"),
			MyApplication.texts.get("TABLE_LOST"),
			MyApplication.texts.get("TABLE_GOALS"),
			MyApplication.texts.get("TABLE_POINTS"),
		};
		int[] columns = { PLAYED, WON, DRAWN, LOST, GOALS, POINTS };
		// Every column is at least as wide as "00", so two-digit values fit.
		int columnWidth = TextRenderer.getWidth("00");
		for (int c = 0; c < headers.length; c++) {
			columnWidth = Math.max(columnWidth, TextRenderer.getWidth(headers[c]));
		}
		columnWidth += MARGIN;
		// The country name gets what is left after six columns and a margin.
		int nameWidth = right - left - columns.length * columnWidth - MARGIN;
		// hasNextMatch is checked first; findOpponent leaves opponent unchanged, so painting does
		// not alter the stored opponent.
		int next = upcoming && hasNextMatch() ? findOpponent() : -1;
		TextRenderer.draw(g, left, y, fit(MyApplication.texts.get("COUNTRY"), nameWidth));
		for (int c = 0; c < headers.length; c++) {
			// Column c ends at right minus the widths of the columns after it, so the last column
			// ends at right.
			drawRight(g, right - (headers.length - 1 - c) * columnWidth, y, headers[c]);
		}
		y += lineHeight;
		int[] rows = order[playerTeam >> 2];
		for (int r = 0; r < rows.length; r++) {
			int team = rows[r];
			if (team == playerTeam || team == next) {
				g.setColor(team == playerTeam ? PLAYER_ROW_COLOR : OPPONENT_ROW_COLOR);
				g.fillRect(left, y, right - left, lineHeight);
			}
			TextRenderer.draw(g, left, y, fit(Constants.countryNames[team], nameWidth));
			for (int c = 0; c < columns.length; c++) {
				drawRight(g, right - (columns.length - 1 - c) * columnWidth, y, String.valueOf(stats[team][columns[c]]));
			}
			y += lineHeight;
		}
	}

	private static void drawRight(Canvas g, int rightX, int y, String text) {
		TextRenderer.draw(g, rightX - TextRenderer.getWidth(text), y, text);
	}

	/** Cuts text to the given width. */
	private static String fit(String text, int width) {
		if (text == null) {
			return "";
		}
		// Drops one character at a time; at least one character is kept, even if it is wider than
		// the limit.
		while (text.length() > 1 && TextRenderer.getWidth(text) > width) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	// ---- persistence, called by Constants.saveProgress / loadCupState ----

	void save(DataOutputStream out) throws IOException {
		// Field order and count must match load: 6 ints, 96 stats, 16 order entries, drawSize, and
		// 8 draw entries make 127 ints.
		out.writeInt(round);
		out.writeInt(playerTeam);
		out.writeInt(opponent);
		out.writeInt(state);
		out.writeInt(simulatedDay);
		out.writeInt(lastResult);
		for (int i = 0; i < 16; i++) {
			for (int s = 0; s < 6; s++) {
				out.writeInt(stats[i][s]);
			}
		}
		for (int g = 0; g < 4; g++) {
			for (int r = 0; r < 4; r++) {
				out.writeInt(order[g][r]);
			}
		}
		out.writeInt(drawSize);
		for (int i = 0; i < draw.length; i++) {
			out.writeInt(draw[i]);
		}
	}

	/**
	 * Reads back in exactly the order save writes; the values are not checked.
	 */
	void load(DataInputStream in) throws IOException {
		round = in.readInt();
		playerTeam = in.readInt();
		opponent = in.readInt();
		state = in.readInt();
		simulatedDay = in.readInt();
		lastResult = in.readInt();
		for (int i = 0; i < 16; i++) {
			for (int s = 0; s < 6; s++) {
				stats[i][s] = in.readInt();
			}
		}
		for (int g = 0; g < 4; g++) {
			for (int r = 0; r < 4; r++) {
				order[g][r] = in.readInt();
			}
		}
		drawSize = in.readInt();
		for (int i = 0; i < draw.length; i++) {
			draw[i] = in.readInt();
		}
	}
}
