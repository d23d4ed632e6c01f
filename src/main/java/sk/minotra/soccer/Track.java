package sk.minotra.soccer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A team: outfield players 0 to 9 and keeper 10, with its formation, ends, per-frame play and match statistics. */
public final class Track {
	/** RecordStore with the statistics of every country, one record of COUNTRIES rows after the version. */
	private static final String STATS_STORE = "stats";
	/**
	 * Record layout: a version int, then COUNTRIES rows of STATS ints.
	 */
	private static final int COUNTRIES = 16;
	/** Per country: matches, goals, saves, seconds in possession. */
	private static final int STATS = 4;
	/** Run speed of the keeper; outfield players run at Level.runSpeed (7). */
	private static final int KEEPER_SPEED = 6;

	/** 0 the home team, steered by the human player; 1 the away team. */
	private int index;
	/** 2 defends the goal at y 0 and attacks down the pitch, 4 the other way round. */
	private int side;
	/** The side the team starts a match on; it changes ends at half time. */
	private int startSide;
	/** The match; null in the tutorial. */
	private Level level;
	private Sprite[] players = new Sprite[11];
	private int[] types = new int[11];
	private int goals = 0;
	private int saves = 0;
	/** Milliseconds of play with the ball at a player's feet. */
	private int possession = 0;

	/**
	 * Builds the players from the type ids of formation (0 to 9; the keeper at 10 is type 1) and
	 * lines them up at their kick-off places.
	 */
	public Track(int index, int side, Level level, int[] formation) {
		this.index = index;
		this.side = side;
		startSide = side;
		this.level = level;
		for (int i = 0; i < 11; i++) {
			// Only the ten outfield types come from formation; the keeper is always type 1.
			types[i] = i < 10 ? formation[i] : 1;
			// The second argument is the opponent's side, as TutorialScene passes it.
			players[i] = new Sprite(i, 6 - side, types[i], this);
			players[i].unpackPosition();
		}
		players[10].setKeeperSpeed(KEEPER_SPEED);
	}

	public int getIndex() {
		return index;
	}

	public int getSide() {
		return side;
	}

	public Level getLevel() {
		return level;
	}

	public Sprite getPlayer(int i) {
		return players[i];
	}

	/**
	 * One frame. In open play (both flags false) the computer steers every player the human does
	 * not; while a restart lines up (lineUp) or is taken (setPiece) the players keep the places it
	 * gave them and turn to the ball, as they do while the keeper fetches the ball for a goal kick
	 * (state 8). The human steers whichever home player has the ball, and in open play (state 2)
	 * always one of them.
	 */
	public void moveToPositions(boolean lineUp, boolean setPiece, int delta) {
		Sprite owner = Pointer.getOwner();
		if (owner != null && owner.getTeam() == this) {
			// delta is in milliseconds and counts only while a player of this team holds the ball.
			possession += delta;
			// The human always steers the home player who has the ball.
			if (index == 0 && level != null && level.getControlled() != owner) {
				level.setControlled(0, owner.getNumber());
			}
		}
		// In open play the human must steer someone, so a player is picked when none is
		// controlled.
		if (index == 0 && level != null && GameScreen.state == 2 && level.getControlled() == null) {
			level.selectControlled();
		}
		for (int i = 0; i < 11; i++) {
			players[i].requestMove(lineUp || setPiece || GameScreen.state == 8);
			players[i].update(delta);
		}
	}

	/**
	 * True when every player has reached the place he runs to (the human's player and the keeper
	 * always count as placed).
	 */
	public boolean isInPosition() {
		for (int i = 0; i < 11; i++) {
			if (!players[i].isPlaced()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The outfield player nearest the ball: he goes for it when it is loose.
	 */
	public Sprite getNearestPlayer() {
		Sprite nearest = players[0];
		// MAX_VALUE makes sure the first player always sets best. The strict < keeps the lower
		// number on equal distances.
		int best = Integer.MAX_VALUE;
		// i < 10 leaves the keeper out.
		for (int i = 0; i < 10; i++) {
			int d = MathUtil.distance(players[i].getX(), players[i].getY(), Pointer.getX(), Pointer.getY());
			if (d < best) {
				best = d;
				nearest = players[i];
			}
		}
		return nearest;
	}

	/**
	 * Gives player i to the human's steering.
	 */
	public void highlight(int i) {
		players[i].select();
	}

	/**
	 * Takes player i from the human's steering; a player frozen for a set piece runs again.
	 */
	public void unhighlight(int i) {
		players[i].deselect();
		players[i].unfreeze();
	}

	/**
	 * Level sets mode 1 on the team that has just scored: the goal counts.
	 */
	public void setMode(int mode) {
		if (mode == 1) {
			goals++;
		}
	}

	public int getGoals() {
		return goals;
	}

	/**
	 * A save of the keeper of this team.
	 */
	public void addSave() {
		saves++;
	}

	public int getSaves() {
		return saves;
	}

	public int getPossession() {
		return possession;
	}

	/**
	 * Adds the match to the country's totals in the "stats" RecordStore and starts the counts of
	 * the next match (the board is kept through a cup) from zero.
	 */
	public void saveStats() {
		int country = index == 0 ? Constants.playerCountry : Constants.awayTeam;
		int[][] table = new int[COUNTRIES][STATS];
		try {
			DataInputStream in = Constants.openRecord(STATS_STORE);
			// A null stream (no record yet) leaves every total at zero.
			for (int c = 0; in != null && c < COUNTRIES; c++) {
				for (int k = 0; k < STATS; k++) {
					table[c][k] = in.readInt();
				}
			}
			table[country][0]++;
			table[country][1] += goals;
			table[country][2] += saves;
			// Possession is stored in whole seconds, with the remainder dropped; e.g. 65400 ms
			// adds 65.
			table[country][3] += possession / 1000;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(Constants.RECORD_VERSION);
			for (int c = 0; c < COUNTRIES; c++) {
				for (int k = 0; k < STATS; k++) {
					out.writeInt(table[c][k]);
				}
			}
			out.flush();
			Constants.writeRecord(STATS_STORE, bytes.toByteArray());
		} catch (IOException e) {
			System.out.println("saveStats: " + e);
		}
		goals = 0;
		saves = 0;
		possession = 0;
	}

	/**
	 * New types for the outfield players; they line up at their kick-off places.
	 */
	public void setFormation(int[] formation) {
		for (int i = 0; i < 10; i++) {
			types[i] = formation[i];
			players[i].setType(types[i]);
			players[i].unpackPosition();
		}
	}

	/**
	 * Before the formation and the toss of a match: the team takes the end it starts on and lines
	 * up at its kick-off places.
	 */
	public void lineUp() {
		// Restores the starting end, undoing any half-time change from the last match.
		side = startSide;
		placeAll();
	}

	/**
	 * Half time: the team changes ends and lines up at its kick-off places.
	 */
	public void changeEnds() {
		// 6 - side swaps 2 and 4.
		side = 6 - side;
		placeAll();
	}

	/**
	 * Every player at his kick-off place for the current side (the cells follow the side), nobody
	 * running, steered or waiting for a pass.
	 */
	private void placeAll() {
		for (int i = 0; i < 11; i++) {
			players[i].setType(types[i]);
			players[i].unpackPosition();
			players[i].stop();
			players[i].setAwaitingPass(false);
			players[i].deselect();
			players[i].unfreeze();
		}
	}

	/**
	 * Before this team's corner or goal kick: the players stop and no pass is awaited, so they
	 * can be put on their places.
	 */
	public void prepareSetPiece() {
		for (int i = 0; i < 11; i++) {
			players[i].stop();
			players[i].setAwaitingPass(false);
		}
	}

	/**
	 * The thrower of this team takes the ball for his throw.
	 */
	public void startKeeperThrow() {
		// level.getThrower() is called on level, so this needs a match; level is null in the
		// tutorial.
		Level.getBallControl().giveTo(level.getThrower());
	}
}
