/*
 * Runs a full-screen video player as a numbered state machine shared by the run loop, the paint
 * callback and the input callbacks. The run loop starts the playlist and part downloads on worker
 * threads, creates and starts the media player, and asks for a repaint on every pass. Paint draws
 * the current screen and also advances some states, such as leaving the loading screen once the
 * playlist is in. Touch and key handlers move focus, toggle playback and change state, and
 * playerUpdate moves on to the next playlist part at end of media. Sprite-sheet region tables are
 * rescaled together with their images in the constructor, and lastScreen lets showNotify restore
 * the screen after the canvas was hidden.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * run is the polling loop that reacts to state changes made by paint and the input handlers, and
 * playerUpdate receives events from each player that run creates and registers with
 * addPlayerListener.
 */
public final class MoviePlayerCanvas extends Canvas implements Runnable, PlayerListener {

	/**
	 * Used for the MIDlet-id property, the Display, platformRequest calls and as the owner passed
	 * to the agent constructors.
	 */
	private playerMidlet midlet;

	private TextHelper textHelper = new TextHelper();
	/**
	 * run sets its url from currentUrl and starts it on a new thread once per part, then waits for
	 * the downloading flag to drop.
	 */
	private PartDownloader downloader = new PartDownloader(this);
	/**
	 * Paint starts this once on its own thread when the playlist is ready; its recommendationUrls
	 * are later opened by index 0 to 5 from the recommendations screen.
	 */
	private RecommendationFetcher recommendationFetcher = new RecommendationFetcher(this);

	/**
	 * Package-visible so other classes can reach it; run gives it the base URL plus midletId, and
	 * its urls, fileNames and count arrays are read with partIndex, which starts at 1.
	 */
	PlaylistLoader playlist = new PlaylistLoader(this);
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Looked up again from the current player on every paint that applies a volume change, so it
	 * never refers to a closed player for long.
	 */
	private VolumeControl volumeControl = null;
	/**
	 * True while the bottom control bar is visible; decides whether the video gets 85 percent of
	 * the height or the full height.
	 */
	private boolean showControls = true;
	private Display display;
	private Player player;
	/**
	 * Replaced by getWidth in the constructor, but the volume field initializers below are
	 * computed before that from this 640 default.
	 */
	private int screenWidth = 640;
	private int screenHeight = 360;
	private VideoControl videoControl = null;
	private FileConnection fileConnection = null;
	/**
	 * Each row is {source x, width} in the sprite sheet; paired with the same row of spriteSrcY
	 * ({source y, height}) it gives a drawRegion rectangle. Row 0 is the large panel, 3 the panel
	 * behind play and replay, 4 the controls toggle, 5 the bottom-right corner button, 6 the
	 * unfocused replay label.
	 */
	private int[][] spriteSrcX = {
			{ 0, 224 },
			{ 234, 187 },
			{ 431, 138 },
			{ 582, 104 },
			{ 693, 50 },
			{ 746, 50 },
			{ 800, 63 },
			{ 867, 26 },
			{ 902, 30 }
	};
	/**
	 * Source y and height per row, paired with spriteSrcX; rescaled in the constructor by the
	 * sheet's vertical delta.
	 */
	private int[][] spriteSrcY = {
			{ 0, 245 },
			{ 169, 76 },
			{ 198, 47 },
			{ 160, 85 },
			{ 194, 50 },
			{ 194, 50 },
			{ 188, 56 },
			{ 217, 27 },
			{ 214, 30 }
	};
	/**
	 * {x, width} per element: row 0 is drawn while playing and row 2 while paused at the same
	 * spot, row 1 opens the recommendations, row 3 is the volume knob, row 5 the next-part button,
	 * and row 6 is zero-sized. The focused image reuses these rows.
	 */
	private int[][] elementDownSrcX = {
			{ 0, 48 },
			{ 50, 48 },
			{ 100, 48 },
			{ 152, 17 },
			{ 176, 20 },
			{ 202, 48 },
			{ 0, 0 }
	};
	/**
	 * Source y and height for the same rows; rows 3 and 4 are shorter and sit 8 pixels lower in
	 * the sheet.
	 */
	private int[][] elementDownSrcY = {
			{ 0, 34 },
			{ 0, 34 },
			{ 0, 34 },
			{ 8, 17 },
			{ 8, 17 },
			{ 0, 34 },
			{ 0, 0 }
	};

	/**
	 * Six loading frames, 90 pixels apart and 85 wide; drawIntro draws rows 1 to 5.
	 */
	private int[][] loadingSrcX = {
			{ 0, 85 },
			{ 90, 85 },
			{ 180, 85 },
			{ 270, 85 },
			{ 360, 85 },
			{ 450, 85 }
	};
	private int[][] loadingSrcY = {
			{ 0, 10 },
			{ 0, 10 },
			{ 0, 10 },
			{ 0, 10 },
			{ 0, 10 },
			{ 0, 10 }
	};

	/**
	 * Only row 1 is drawn, as the share button on the recommendations screen; its width and height
	 * also bound the share hit area.
	 */
	private int[][] shareSrcX = {
			{ 0, 106 },
			{ 110, 32 },
			{ 148, 32 }
	};
	private int[][] shareSrcY = {
			{ 0, 41 },
			{ 9, 32 },
			{ 9, 32 }
	};

	/**
	 * Not passed through the scaler, and focusedShareImage itself is not scaled, so these stay in
	 * the image's source pixels.
	 */
	private int[][] focusedShareSrcX = {
			{ 0, 106 },
			{ 110, 32 },
			{ 148, 32 }
	};
	private int[][] focusedShareSrcY = {
			{ 0, 41 },
			{ 9, 32 },
			{ 9, 32 }
	};

	/**
	 * Row 0 highlights the controls toggle and row 1 the corner button, both taken from
	 * focusedElementUpImage.
	 */
	private int[][] focusSrcX = {
			{ 4, 50 },
			{ 57, 50 }
	};
	private int[][] focusSrcY = {
			{ 5, 48 },
			{ 5, 48 }
	};

	private Image logoImage;
	private Image movieImage;
	private Image spriteSheet;
	private Image elementDownImage;
	private Image musicBarImage;
	private Image shareImage;
	private Image backgroundImage;
	private Image playButtonImage;
	private Image loadingAnimation;
	private Image recommendationImage;
	private Image focusedElementDownImage;
	private Image focusedElementUpImage;
	private Image replayFocusedImage;
	private Image secondBoxFocusedImage;
	private Image focusedShareImage;
	private Image nextPartImage;
	private Image replayImage;
	private Image downloadingImage;
	private Image likeTextImage;
	private Image barImage;
	/**
	 * Not scaled; its width and height are used as the hit box of each recommendation tile.
	 */
	private Image iconImage;
	/**
	 * An animated bar width in pixels, not a byte count: each state 4 paint adds one until it
	 * passes 80 percent of the screen width, then it restarts at zero.
	 */
	private int downloadProgress = 0;
	// Current screen: 1 intro, 2/3 loading, 4 downloading, 5 connection error,
	// 6 ready to play, 7 playing, 8 creating player, 9 recommendations
	int state = 1;
	/**
	 * Parity picks the action on each play/pause press: even stops the player, odd restarts it;
	 * touch and keys share the counter.
	 */
	private int pauseToggleCount = 0;
	/**
	 * Set only after every image has been loaded and scaled; while false, paint shows only the
	 * loadStep count.
	 */
	private boolean initialized = false;
	/**
	 * The layout size the artwork was drawn for, passed with the real screen size to
	 * ImageScaler.scale.
	 */
	private int designWidth = 640;
	private int designHeight = 360;
	/**
	 * Read from the MIDlet-id application property and appended to the playlist and share request
	 * URLs.
	 */
	private String midletId;

	/**
	 * run appends midletId before handing this to the playlist loader.
	 */
	private String baseUrl = "http://media-portal.example/moviesplayer/movieplayerapp.aspx?sc=2&&app_id=";
	/**
	 * Instance used for scaleDelta and the table rescaling; image scaling itself is the static
	 * ImageScaler.scale.
	 */
	private ImageScaler scaler = new ImageScaler();
	// Number of images scaled so far, shown while initialization is incomplete
	private int loadStep = 0;
	/**
	 * Set true before the download thread starts; run moves to state 6 once it reads false.
	 */
	boolean downloading;
	/**
	 * Guards one download thread per part; reset whenever partIndex advances so the next part can
	 * be fetched.
	 */
	private boolean downloadStarted = false;
	/**
	 * URL of the part to download, taken from playlist.urls at the same index as the file name.
	 */
	private String currentUrl;
	/**
	 * Six tile images, loaded just before playback starts and drawn on the recommendations screen
	 * in column-major order.
	 */
	private Image[] recommendationImages = new Image[6];
	/**
	 * Counts up during the intro screen; the thresholds in paint are in increments, not paints.
	 */
	private int introFrame = 0;
	/**
	 * Guards a single playlist thread for the life of the canvas.
	 */
	private boolean playlistRequested = false;
	/**
	 * Guards a single recommendation fetch thread.
	 */
	private boolean fetchStarted = false;
	private Runtime runtime = Runtime.getRuntime();
	/**
	 * Volume knob x position. Computed from the 640 default because field initializers run before
	 * the constructor reads the real width: 8 * 640 / 100 = 51.
	 */
	private int volumeDragX = 8 * screenWidth / 100;
	private boolean volumeDragging = false;
	/**
	 * Knob position at the last applied volume change; 5 * 640 / 100 = 32 at start. The difference
	 * to volumeDragX is added to volumeLevel.
	 */
	private int previousDragX = (5 * screenWidth) / 100;
	private int volumeDelta = 0;
	/**
	 * Tracked volume; reset to 98 on every tap, on each recommendations paint and at end of media.
	 */
	private int volumeLevel = 98;
	private int introTick = 0;
	/**
	 * Last tap position, kept so paint in state 7 can test it against the controls toggle area.
	 */
	private int pointerX;
	private int pointerY;
	/**
	 * True while playback should run; picks the play/pause icon and is reset by the ready and
	 * recommendations screens.
	 */
	private boolean playing = true;
	/**
	 * Set by any tap and cleared by the next state 6 paint, so the wait text is shown for one
	 * frame after a tap.
	 */
	private boolean pleaseWaitVisible = false;
	/**
	 * Focused control during playback, 0 to 5: volume knob, play/pause, next part,
	 * recommendations, controls toggle, corner button.
	 */
	private int selectedControl = 0;
	/**
	 * Focus on the recommendations screen, 0 to 8: replay, share, the six tiles (2 to 4 left
	 * column top to bottom, 5 to 7 right column), then the corner button.
	 */
	private int selectedRecommendation = 0;
	/**
	 * File URL prefix; the current file name is appended directly to it for both the file
	 * connection and the player locator.
	 */
	public String videosDir = System.getProperty("fileconn.dir.videos");
	/**
	 * Current playlist index; part 1 is the first one played, so index 0 is never opened.
	 */
	private int partIndex = 1;

	/**
	 * Replaced by a new table before each agent is built; each agent receives a different set of
	 * keys.
	 */
	static Hashtable vservConfigHashTable;

	// Screen shown before the canvas was hidden, restored in showNotify
	private static int lastScreen;

	/**
	 * Loads every image resource, scales it from the 640 by 360 design to the real screen, and
	 * rescales each sprite table by the same factor as its sheet.
	 */
	MoviePlayerCanvas(playerMidlet midlet) {
		this.midlet = midlet;
		// Null if the descriptor has no such property, in which case the request URLs end in the
		// text null.
		midletId = midlet.getAppProperty("MIDlet-id");
		display = Display.getDisplay(midlet);
		// Set before getWidth and getHeight are read below, so the measured size is the
		// full-screen canvas.
		setFullScreenMode(true);

		try {

			// False for every new instance, so the block runs once per canvas.
			if (!initialized) {

				logoImage = Image.createImage("/twistfuturelogo.png");
				movieImage = Image.createImage("/movie.png");
				spriteSheet = Image.createImage("/elements_up.png");
				elementDownImage = Image.createImage("/element_down.png");
				focusedElementDownImage = Image.createImage("/focused_element_down.png");
				focusedElementUpImage = Image.createImage("/focused_elements_up.png");
				replayFocusedImage = Image.createImage("/repay_focused.png");
				secondBoxFocusedImage = Image.createImage("/2nd-box-focused.png");
				musicBarImage = Image.createImage("/music_bar.png");
				shareImage = Image.createImage("/share.png");
				focusedShareImage = Image.createImage("/fshare.png");

				backgroundImage = Image.createImage("/bg.png");
				playButtonImage = Image.createImage("/play.png");
				loadingAnimation = Image.createImage("/loading_animation.png");
				recommendationImage = Image.createImage("/recomendation.png");
				downloadingImage = Image.createImage("/downloading.png");
				nextPartImage = Image.createImage("/next-part.png");
				replayImage = Image.createImage("/replay.png");
				barImage = Image.createImage("/bar.png");
				likeTextImage = Image.createImage("/lke_ftxt.png");
				iconImage = Image.createImage("/icon.png");

				// Real size read after the full-screen switch; every later layout value is a
				// percentage of these two numbers.
				screenWidth = getWidth();
				screenHeight = getHeight();

				// Each loadStep increment moves the count paint shows while the constructor is
				// still running.
				logoImage = ImageScaler.scale(logoImage, designWidth, designHeight, screenWidth, screenHeight, 0);
				loadStep++;
				movieImage = ImageScaler.scale(movieImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				musicBarImage = ImageScaler.scale(musicBarImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				backgroundImage = ImageScaler.scale(backgroundImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				playButtonImage = ImageScaler.scale(playButtonImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				recommendationImage = ImageScaler.scale(recommendationImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				replayFocusedImage = ImageScaler.scale(replayFocusedImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				secondBoxFocusedImage = ImageScaler.scale(secondBoxFocusedImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				downloadingImage = ImageScaler.scale(downloadingImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				nextPartImage = ImageScaler.scale(nextPartImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				replayImage = ImageScaler.scale(replayImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				barImage = ImageScaler.scale(barImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;
				likeTextImage = ImageScaler.scale(likeTextImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;

				// Sprite sheets: rescale the region tables by the same factor as the image
				int oldSpriteSheetWidth = spriteSheet.getWidth();
				int oldSpriteSheetHeight = spriteSheet.getHeight();
				spriteSheet = ImageScaler.scale(spriteSheet, designWidth, designHeight, screenWidth, screenHeight, 5);
				int scaledSpriteSheetWidth = spriteSheet.getWidth();
				int scaledSpriteSheetHeight = spriteSheet.getHeight();
				int spriteXDelta = scaler.scaleDelta(oldSpriteSheetWidth, scaledSpriteSheetWidth);
				int spriteYDelta = scaler.scaleDelta(oldSpriteSheetHeight, scaledSpriteSheetHeight);
				spriteSrcX = scaler.scaleArrayX(spriteSrcX, spriteXDelta);
				spriteSrcY = scaler.scaleArrayY(spriteSrcY, spriteYDelta);
				loadStep++;

				int oldElementDownWidth = elementDownImage.getWidth();
				int oldElementDownHeight = elementDownImage.getHeight();
				elementDownImage = ImageScaler.scale(elementDownImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				int scaledElementDownWidth = elementDownImage.getWidth();
				int scaledElementDownHeight = elementDownImage.getHeight();
				int downElementXDelta = scaler.scaleDelta(oldElementDownWidth, scaledElementDownWidth);
				int downElementYDelta = scaler.scaleDelta(oldElementDownHeight, scaledElementDownHeight);
				elementDownSrcX = scaler.scaleArrayX(elementDownSrcX, downElementXDelta);
				elementDownSrcY = scaler.scaleArrayY(elementDownSrcY, downElementYDelta);
				loadStep++;

				int oldShareImageWidth = shareImage.getWidth();
				int oldShareImageHeight = shareImage.getHeight();
				shareImage = ImageScaler.scale(shareImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				int scaledShareImageWidth = shareImage.getWidth();
				int scaledShareImageHeight = shareImage.getHeight();
				int shareXDelta = scaler.scaleDelta(oldShareImageWidth, scaledShareImageWidth);
				int shareYDelta = scaler.scaleDelta(oldShareImageHeight, scaledShareImageHeight);
				shareSrcX = scaler.scaleArrayX(shareSrcX, shareXDelta);
				shareSrcY = scaler.scaleArrayY(shareSrcY, shareYDelta);
				loadStep++;

				int oldLoadingAnimationWidth = loadingAnimation.getWidth();
				int oldLoadingAnimationHeight = loadingAnimation.getHeight();
				loadingAnimation = ImageScaler.scale(loadingAnimation, designWidth, designHeight, screenWidth, screenHeight, 5);
				int scaledLoadingAnimationWidth = loadingAnimation.getWidth();
				int scaledLoadingAnimationHeight = loadingAnimation.getHeight();
				int loadingXDelta = scaler.scaleDelta(oldLoadingAnimationWidth, scaledLoadingAnimationWidth);
				int loadingYDelta = scaler.scaleDelta(oldLoadingAnimationHeight, scaledLoadingAnimationHeight);
				loadingSrcX = scaler.scaleArrayX(loadingSrcX, loadingXDelta);
				loadingSrcY = scaler.scaleArrayY(loadingSrcY, loadingYDelta);
				loadStep++;

				// Uses elementDownSrcX and elementDownSrcY, which were rescaled from
				// elementDownImage's size change, so both sheets must share one layout.
				focusedElementDownImage = ImageScaler.scale(focusedElementDownImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				loadStep++;

				int oldFocusedWidth = focusedElementUpImage.getWidth();
				int oldFocusedHeight = focusedElementUpImage.getHeight();
				focusedElementUpImage = ImageScaler.scale(focusedElementUpImage, designWidth, designHeight, screenWidth, screenHeight, 5);
				int scaledFocusedWidth = focusedElementUpImage.getWidth();
				int scaledFocusedHeight = focusedElementUpImage.getHeight();
				int focusedXDelta = scaler.scaleDelta(oldFocusedWidth, scaledFocusedWidth);
				int focusedYDelta = scaler.scaleDelta(oldFocusedHeight, scaledFocusedHeight);
				focusSrcX = scaler.scaleArrayX(focusSrcX, focusedXDelta);
				focusSrcY = scaler.scaleArrayY(focusSrcY, focusedYDelta);
				loadStep++;

				// Reached only if every createImage call succeeded; paint switches from the load
				// counter to the screens from here on.
				initialized = true;
			}
		} catch (IOException e) {
			// initialized stays false, so paint keeps drawing the loadStep number and no screen is
			// ever shown.
			e.printStackTrace();
		}
	}

	/**
	 * Draws the screen for the current state and, for states 1 and 2, also decides the next state;
	 * run calls repaint on every loop pass.
	 */
	public final void paint(Graphics g) {
		if (initialized) {

			switch (state) {

				case 1:
					// lastScreen records the state so showNotify can restore it after the canvas
					// is hidden and shown again.
					lastScreen = 1;

					// Every test in this chain pre-increments introFrame, so after the first 79
					// paints the counter climbs by three per paint (from 79 it goes to 82), and
					// the switch to state 3 comes once it reaches 280.
					if (++introFrame < 80) {
						g.setColor(255, 255, 255);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.drawImage(logoImage,
								(screenWidth - logoImage.getWidth()) / 2,
								(screenHeight - logoImage.getHeight()) / 2,
								0);
					} else if (++introFrame > 80 && ++introFrame < 200) {
						g.drawImage(movieImage, 0, 0, 0);
					} else if (++introFrame >= 280) {
						// Returning skips the rest of paint; run sees state 3 on its next pass and
						// starts the playlist thread.
						state = 3;
						return;
					}
					break;

				case 2:
					lastScreen = 2;
					// Keeps the loading animation up while the playlist thread runs.
					drawIntro(g);

					// The playlist thread clears running when it finishes, and only then are its
					// arrays read.
					if (!playlist.running) {
						if (!fetchStarted) {
							fetchStarted = true;
							// Started once, alongside the first part, so the tile URLs can be
							// ready by the time the recommendations screen opens.
							recommendationFetcher.setUrl(
									"http://media-portal.example/moviesplayer/movieplayerapp.aspx?sc=1&id=1");
							new Thread(recommendationFetcher).start();
						}

						try {
							// Index 1 is the first part; videoFileName throws IOException for a
							// name that holds a path separator or is a dot name, which sends the
							// flow to the error screen in state 5.
							PlaylistLoader.currentFileName = videoFileName(playlist.fileNames[1]);
							fileConnection = (FileConnection) Connector.open(
									videosDir + PlaylistLoader.currentFileName,
									Connector.READ_WRITE);
						} catch (IOException e) {
							e.printStackTrace();
							state = 5;
							break;
						}

						// No local copy means the part must be fetched (state 4); an existing file
						// goes straight to the ready screen (state 6).
						if (!fileConnection.exists()) {
							currentUrl = playlist.urls[1];
							// The same string the check above accepted, since videoFileName
							// returns its input unchanged.
							PlaylistLoader.currentFileName = playlist.fileNames[1];
							state = 4;
						} else {
							state = 6;
						}
					}
					break;

				case 3:
					lastScreen = 3;
					drawIntro(g);
					break;

				case 4:
					// Download screen with an indeterminate bar; run, not paint, leaves this state
					// when the download finishes.
					lastScreen = 4;
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(255, 0, 0);
					g.drawString("Downloading.....", (40 * screenWidth) / 100, (40 * screenHeight) / 100, 0);
					g.setColor(255, 0, 0);
					g.drawRect((7 * screenWidth) / 100, (55 * screenHeight) / 100, (85 * screenWidth) / 100, (5 * screenHeight) / 100);
					g.setColor(67, 110, 238);
					// The fill starts 2 pixels inside the outline and is 3 pixels shorter so the
					// red frame stays visible.
					g.fillRect(((7 * screenWidth) / 100) + 2, ((55 * screenHeight) / 100) + 2, downloadProgress - 2, ((5 * screenHeight) / 100) - 3);

					// At 640 pixels wide the limit is 512, so the fill grows one pixel per paint
					// up to 513 and then starts again at zero.
					if (downloadProgress <= ((80 * screenWidth) / 100)) {
						downloadProgress++;
					} else {
						downloadProgress = 0;
					}
					g.setColor(0x000000);
					break;

				case 5:
					// Error screen with two centred lines and the corner button at the bottom
					// right.
					lastScreen = 5;
					g.drawImage(backgroundImage, 0, 0, 0);
					g.drawRegion(spriteSheet,
							spriteSrcX[0][0], spriteSrcY[0][0],
							spriteSrcX[0][1], spriteSrcY[0][1],
							Sprite.TRANS_NONE,
							(50 * screenWidth) / 100, (50 * screenHeight) / 100,
							Graphics.VCENTER | Graphics.HCENTER);
					// Centring subtracts half the measured bold width from the screen midpoint.
					textHelper.draw(g, "CONNECTION ERROR  !!", ((50 * screenWidth) / 100) - TextHelper.measure("CONNECTION ERROR  !!", Font.STYLE_BOLD) / 2, (43 * screenHeight) / 100,
							Font.STYLE_BOLD);
					textHelper.draw(g, "PLEASE TRY LATER", ((50 * screenWidth) / 100) - TextHelper.measure("PLEASE TRY LATER", Font.STYLE_BOLD) / 2, (50 * screenHeight) / 100,
							Font.STYLE_BOLD);

					// Reads selectedRecommendation, which no input in state 5 changes, so the
					// highlight reflects whatever value it held on arrival.
					if (selectedRecommendation == 7) {
						g.drawRegion(focusedElementUpImage,
								focusSrcX[1][0], focusSrcY[1][0],
								focusSrcX[1][1], focusSrcY[1][1],
								Sprite.TRANS_NONE,
								(92 * screenWidth) / 100, (86 * screenHeight) / 100,
								0);
					} else {
						g.drawRegion(spriteSheet,
								spriteSrcX[5][0], spriteSrcY[5][0],
								spriteSrcX[5][1], spriteSrcY[5][1],
								Sprite.TRANS_NONE,
								(92 * screenWidth) / 100, (86 * screenHeight) / 100,
								0);
					}
					break;

				case 6:
					// Ready screen: play panel, play button, and the next-part label for any part
					// after the first.
					lastScreen = 6;
					g.drawImage(backgroundImage, 0, 0, 0);

					// Visible only on the first paint after a tap, because the flag is cleared at
					// the end of this case.
					if (pleaseWaitVisible) {
						textHelper.draw(g, "Please Wait . . ", ((48 * screenWidth) / 100) - TextHelper.measure("Please Wait . .", Font.STYLE_BOLD) / 2, (25 * screenHeight) / 100,
								Font.STYLE_BOLD);
					}

					g.drawRegion(spriteSheet,
							spriteSrcX[3][0], spriteSrcY[3][0],
							spriteSrcX[3][1], spriteSrcY[3][1],
							Sprite.TRANS_NONE,
							(41 * screenWidth) / 100, (40 * screenHeight) / 100,
							0);

					g.drawImage(playButtonImage,
							(45 * screenWidth) / 100, (43 * screenHeight) / 100,
							0);

					// Reset here so a newly created player starts with the play state shown.
					playing = true;

					// partIndex is 1 for the first part, so this label appears from the second
					// part on.
					if (partIndex > 1) {
						g.drawImage(nextPartImage,
								(40 * screenWidth) / 100, (30 * screenHeight) / 100,
								0);
					}

					pleaseWaitVisible = false;
					break;

				case 7:
					// State 7 is stored as 8 and state 8 as 7; showNotify swaps them back, so
					// playback resumes paused in state 7 and a pending player build resumes in
					// state 8.
					lastScreen = 8;
					// The bar fills the bottom 15 percent, which run leaves free by sizing the
					// video to 85 percent of the height.
					g.drawImage(musicBarImage,
							0, (85 * screenHeight) / 100,
							0);

					// Row 0 is drawn while playing and row 2 while paused, with the focused copy
					// replacing it when control 1 has focus.
					if (playing) {
						g.drawRegion(elementDownImage,
								elementDownSrcX[0][0], elementDownSrcY[0][0],
								elementDownSrcX[0][1], elementDownSrcY[0][1],
								Sprite.TRANS_NONE,
								(34 * screenWidth) / 100, (88 * screenHeight) / 100,
								0);

						if (selectedControl == 1) {
							g.drawRegion(focusedElementDownImage,
									elementDownSrcX[0][0], elementDownSrcY[0][0],
									elementDownSrcX[0][1], elementDownSrcY[0][1],
									Sprite.TRANS_NONE,
									(34 * screenWidth) / 100, (88 * screenHeight) / 100,
									0);
						} else {
							g.drawRegion(elementDownImage,
									elementDownSrcX[0][0], elementDownSrcY[0][0],
									elementDownSrcX[0][1], elementDownSrcY[0][1],
									Sprite.TRANS_NONE,
									(34 * screenWidth) / 100, (88 * screenHeight) / 100,
									0);
						}
					} else {
						if (selectedControl == 1) {
							g.drawRegion(focusedElementDownImage,
									elementDownSrcX[2][0], elementDownSrcY[2][0],
									elementDownSrcX[2][1], elementDownSrcY[2][1],
									Sprite.TRANS_NONE,
									(34 * screenWidth) / 100, (88 * screenHeight) / 100,
									0);
						} else {
							g.drawRegion(elementDownImage,
									elementDownSrcX[2][0], elementDownSrcY[2][0],
									elementDownSrcX[2][1], elementDownSrcY[2][1],
									Sprite.TRANS_NONE,
									(34 * screenWidth) / 100, (88 * screenHeight) / 100,
									0);
						}
					}

					// Shown only if a later part exists. With count 4 and parts at indices 1 to 3,
					// the button appears for parts 1 and 2.
					if (partIndex < playlist.count - 1) {
						g.drawRegion(elementDownImage,
								elementDownSrcX[5][0], elementDownSrcY[5][0],
								elementDownSrcX[5][1], elementDownSrcY[5][1],
								Sprite.TRANS_NONE,
								(46 * screenWidth) / 100, (88 * screenHeight) / 100,
								0);

						if (selectedControl == 2) {
							g.drawRegion(focusedElementDownImage,
									elementDownSrcX[5][0], elementDownSrcY[5][0],
									elementDownSrcX[5][1], elementDownSrcY[5][1],
									Sprite.TRANS_NONE,
									(46 * screenWidth) / 100, (88 * screenHeight) / 100,
									0);
						}
					}

					// The recommendations button is drawn unconditionally; control 3 adds its
					// highlight.
					g.drawRegion(elementDownImage,
							elementDownSrcX[1][0], elementDownSrcY[1][0],
							elementDownSrcX[1][1], elementDownSrcY[1][1],
							Sprite.TRANS_NONE,
							(58 * screenWidth) / 100, (88 * screenHeight) / 100,
							0);

					if (selectedControl == 3) {
						g.drawRegion(focusedElementDownImage,
								elementDownSrcX[1][0], elementDownSrcY[1][0],
								elementDownSrcX[1][1], elementDownSrcY[1][1],
								Sprite.TRANS_NONE,
								(58 * screenWidth) / 100, (88 * screenHeight) / 100,
								0);
					}

					// Row 4 is the controls toggle at 83 percent and row 5 the corner button at 92
					// percent, highlighted for controls 4 and 5.
					g.drawRegion(spriteSheet,
							spriteSrcX[4][0], spriteSrcY[4][0],
							spriteSrcX[4][1], spriteSrcY[4][1],
							Sprite.TRANS_NONE,
							(83 * screenWidth) / 100, (86 * screenHeight) / 100,
							0);

					g.drawRegion(spriteSheet,
							spriteSrcX[5][0], spriteSrcY[5][0],
							spriteSrcX[5][1], spriteSrcY[5][1],
							Sprite.TRANS_NONE,
							(92 * screenWidth) / 100, (86 * screenHeight) / 100,
							0);

					if (selectedControl == 4) {
						g.drawRegion(focusedElementUpImage,
								focusSrcX[0][0], focusSrcY[0][0],
								focusSrcX[0][1], focusSrcY[0][1],
								Sprite.TRANS_NONE,
								(83 * screenWidth) / 100, (86 * screenHeight) / 100,
								0);
					}

					if (selectedControl == 5) {
						g.drawRegion(focusedElementUpImage,
								focusSrcX[1][0], focusSrcY[1][0],
								focusSrcX[1][1], focusSrcY[1][1],
								Sprite.TRANS_NONE,
								(92 * screenWidth) / 100, (86 * screenHeight) / 100,
								0);
					}

					// The knob is drawn at volumeDragX, which drags and the up and down keys move.
					g.drawRegion(elementDownImage,
							elementDownSrcX[3][0], elementDownSrcY[3][0],
							elementDownSrcX[3][1], elementDownSrcY[3][1],
							Sprite.TRANS_NONE,
							volumeDragX, (87 * screenHeight) / 100,
							0);

					// Each applied step adds the knob movement in pixels to volumeLevel. With
					// previousDragX 60 and volumeDragX 65, volumeLevel goes up by 5 and
					// previousDragX becomes 65, so the same move is not counted twice.
					if (volumeDragging) {
						g.drawRegion(elementDownImage,
								elementDownSrcX[3][0], elementDownSrcY[3][0],
								elementDownSrcX[3][1], elementDownSrcY[3][1],
								Sprite.TRANS_NONE,
								volumeDragX, (87 * screenHeight) / 100,
								0);

						volumeControl = (VolumeControl) player.getControl("VolumeControl");

						if (volumeControl != null && volumeLevel <= 100) {
							volumeDelta = volumeDragX - previousDragX;
							previousDragX = volumeDragX;
							volumeLevel += volumeDelta;
							volumeControl.setLevel(volumeLevel);
						}
					}

					if (selectedControl == 0) {
						g.drawRegion(focusedElementDownImage,
								elementDownSrcX[3][0], elementDownSrcY[3][0],
								elementDownSrcX[3][1], elementDownSrcY[3][1],
								Sprite.TRANS_NONE,
								volumeDragX, (87 * screenHeight) / 100,
								0);

						if (volumeDragging) {
							g.drawRegion(focusedElementDownImage,
									elementDownSrcX[3][0], elementDownSrcY[3][0],
									elementDownSrcX[3][1], elementDownSrcY[3][1],
									Sprite.TRANS_NONE,
									volumeDragX, (87 * screenHeight) / 100,
									0);

							volumeControl = (VolumeControl) player.getControl("VolumeControl");

							if (volumeControl != null && volumeLevel < 100) {
								volumeDelta = volumeDragX - previousDragX;
								previousDragX = volumeDragX;
								volumeLevel += volumeDelta;
								volumeControl.setLevel(volumeLevel);
							}
						}
					}

					// With controls hidden, a last tap inside the toggle area covers the screen
					// with the background and a zero-sized element.
					if (pointerX > ((83 * screenWidth) / 100) && pointerX < (spriteSrcX[4][1] + ((83 * screenWidth) / 100)) &&
							pointerY > ((90 * screenHeight) / 100) && pointerY < (spriteSrcY[4][1] + ((90 * screenHeight) / 100)) &&
							!showControls) {

						g.drawImage(backgroundImage, 0, 0, 0);

						g.drawRegion(elementDownImage,
								elementDownSrcX[6][0], elementDownSrcY[6][0],
								elementDownSrcX[6][1], elementDownSrcY[6][1],
								Sprite.TRANS_NONE,
								(95 * screenWidth) / 100, (75 * screenHeight) / 100,
								0);
					}

					if (selectedControl == 3 && !showControls) {
						g.drawImage(backgroundImage, 0, 0, 0);

						g.drawRegion(elementDownImage,
								elementDownSrcX[6][0], elementDownSrcY[6][0],
								elementDownSrcX[6][1], elementDownSrcY[6][1],
								Sprite.TRANS_NONE,
								(95 * screenWidth) / 100, (75 * screenHeight) / 100,
								0);
					}
					break;

				case 8:
					// Nothing is drawn while run builds the player.
					lastScreen = 7;
					break;

				case 9:
					// Recommendations screen: replay panel on the left, six tiles in two columns
					// of three, and a bottom bar with share, the like text and the corner button.
					lastScreen = 9;
					g.drawImage(backgroundImage, 0, 0, 0);

					// Focus 0 shows the focused replay image; otherwise sprite row 6 is drawn at
					// the same spot.
					if (selectedRecommendation == 0) {
						g.drawRegion(spriteSheet, spriteSrcX[0][0], spriteSrcY[0][0], spriteSrcX[0][1], spriteSrcY[0][1],
								Sprite.TRANS_NONE, (2 * screenWidth) / 100, (10 * screenHeight) / 100, 0);
						g.drawRegion(spriteSheet, spriteSrcX[3][0], spriteSrcY[3][0], spriteSrcX[3][1], spriteSrcY[3][1],
								Sprite.TRANS_NONE, (12 * screenWidth) / 100, (30 * screenHeight) / 100, 0);
						g.drawImage(replayFocusedImage, (16 * screenWidth) / 100, (35 * screenHeight) / 100, 0);
					} else {
						g.drawRegion(spriteSheet, spriteSrcX[0][0], spriteSrcY[0][0], spriteSrcX[0][1], spriteSrcY[0][1],
								Sprite.TRANS_NONE, (2 * screenWidth) / 100, (10 * screenHeight) / 100, 0);
						g.drawRegion(spriteSheet, spriteSrcX[3][0], spriteSrcY[3][0], spriteSrcX[3][1], spriteSrcY[3][1],
								Sprite.TRANS_NONE, (12 * screenWidth) / 100, (30 * screenHeight) / 100, 0);
						g.drawRegion(spriteSheet, spriteSrcX[6][0], spriteSrcY[6][0], spriteSrcX[6][1], spriteSrcY[6][1],
								Sprite.TRANS_NONE, (16 * screenWidth) / 100, (35 * screenHeight) / 100, 0);
					}

					g.drawImage(recommendationImage, (50 * screenWidth) / 100, (1 * screenHeight) / 100, 0);

					// A focused tile draws its image and then the focus frame on top; an unfocused
					// tile draws the icon first and the image over it. Slots are null until the
					// play action loads them.
					if (selectedRecommendation == 2) {
						g.drawImage(recommendationImages[0], (45 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (45 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (45 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[0], (45 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
					}

					if (selectedRecommendation == 3) {
						g.drawImage(recommendationImages[1], (45 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (45 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (45 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[1], (45 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
					}

					if (selectedRecommendation == 4) {
						g.drawImage(recommendationImages[2], (45 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (45 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (45 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[2], (45 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
					}

					if (selectedRecommendation == 5) {
						g.drawImage(recommendationImages[3], (68 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (68 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (68 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[3], (68 * screenWidth) / 100, (15 * screenHeight) / 100, 0);
					}

					if (selectedRecommendation == 6) {
						g.drawImage(recommendationImages[4], (68 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (68 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (68 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[4], (68 * screenWidth) / 100, (36 * screenHeight) / 100, 0);
					}

					if (selectedRecommendation == 7) {
						g.drawImage(recommendationImages[5], (68 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
						g.drawImage(secondBoxFocusedImage, (68 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
					} else {
						g.drawImage(iconImage, (68 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
						g.drawImage(recommendationImages[5], (68 * screenWidth) / 100, (57 * screenHeight) / 100, 0);
					}

					// The bottom bar sits at 85 percent, the same band the playback controls use.
					g.drawImage(barImage, 0, (85 * screenHeight) / 100, 0);
					g.drawImage(replayImage, (15 * screenWidth) / 100, (24 * screenHeight) / 100, 0);
					g.drawImage(likeTextImage, (1 * screenWidth) / 100, (92 * screenHeight) / 100, 0);

					// Focus 8 highlights the corner button with focus row 1.
					if (selectedRecommendation == 8) {
						g.drawRegion(focusedElementUpImage,
								focusSrcX[1][0], focusSrcY[1][0],
								focusSrcX[1][1], focusSrcY[1][1],
								Sprite.TRANS_NONE,
								(92 * screenWidth) / 100, (86 * screenHeight) / 100, 0);
					} else {
						g.drawRegion(spriteSheet,
								spriteSrcX[5][0], spriteSrcY[5][0],
								spriteSrcX[5][1], spriteSrcY[5][1],
								Sprite.TRANS_NONE,
								(92 * screenWidth) / 100, (86 * screenHeight) / 100, 0);
					}

					// Focus 1 swaps the share button for its focused version, which is drawn from
					// unscaled focusedShare tables.
					if (selectedRecommendation == 1) {
						g.drawRegion(focusedShareImage,
								focusedShareSrcX[1][0], focusedShareSrcY[1][0],
								focusedShareSrcX[1][1], focusedShareSrcY[1][1],
								Sprite.TRANS_NONE,
								(30 * screenWidth) / 100, (90 * screenHeight) / 100, 0);
					} else {
						g.drawRegion(shareImage,
								shareSrcX[1][0], shareSrcY[1][0],
								shareSrcX[1][1], shareSrcY[1][1],
								Sprite.TRANS_NONE,
								(30 * screenWidth) / 100, (90 * screenHeight) / 100, 0);
					}

					// Resets playback and volume so a replay from this screen starts playing at
					// level 98.
					playing = true;
					volumeLevel = 98;
					break;

				default:
					break;
			}
		} else {
			// Before initialization only the number of images scaled so far is shown.
			g.drawString("" + loadStep, 10, 10, 0);
		}
	}

	/**
	 * Endless polling loop with no sleep; the four state checks run in order on each pass, so a
	 * state set by one block can be handled later in the same pass, such as a successful player
	 * build moving straight to starting playback.
	 */
	public final void run() {
		while (true) {

			if (state == 3) {
				// The flag makes the playlist thread start once even though this block runs on
				// every pass in state 3.
				if (!playlistRequested) {
					playlistRequested = true;
					playlist.setBaseUrl(baseUrl + midletId);
					new Thread(playlist).start();
				}

				// Once the playlist thread is no longer running, paint takes over in state 2 to
				// pick the first part.
				if (!playlist.running) {
					state = 2;
				}
			}

			if (state == 4) {
				// Sets downloading before starting the thread so the check below does not see a
				// stale false on this pass.
				if (!downloadStarted) {
					downloadStarted = true;
					downloading = true;
					downloader.url = currentUrl;
					new Thread(downloader).start();
				}

				// A finished download lands on the ready screen, where the user starts playback.
				if (!downloading) {
					state = 6;
				}
			}

			if (state == 8) {
				try {
					// The locator is the videos folder URL plus the current file name, the same
					// path the file connection checked.
					player = Manager.createPlayer(videosDir + PlaylistLoader.currentFileName);
					player.addPlayerListener(this);
					// realize and prefetch run on this loop thread, so paint and input keep going
					// while the media is prepared.
					player.realize();
					player.prefetch();
					state = 7;
				} catch (Exception e) {
					// The state stays 8, so the build is tried again on the next pass.
					e.printStackTrace();
					if (player != null) {
						player.close();
					}
				}
			}

			// Runs on every pass while the state stays 7.
			if (state == 7) {
				try {
					try {
						videoControl = (VideoControl) player.getControl("javax.microedition.media.control.VideoControl");

						if (videoControl == null) {
							throw new Exception("No VideoControl!!");
						}

						// Direct video mode on this canvas, so the video is drawn in the canvas
						// area with the control bar painted over the rest.
						videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
						videoControl.setVisible(true);
						// 85 percent height leaves the bottom band free for the control bar.
						videoControl.setDisplaySize(screenWidth, (screenHeight * 85) / 100);
						display.setCurrent(this);

						player.start();
					} catch (Exception e) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Each pass requests a repaint and a garbage collection, so paint runs as fast as the
			// loop spins.
			repaint();
			runtime.gc();
		}
	}

	/**
	 * Draws the loading screen: background, the downloading image and a loading frame chosen by
	 * introTick windows, resetting introTick to 0 once it passes 240. Each test pre-increments
	 * introTick, so it moves several steps per call.
	 */
	private void drawIntro(Graphics g) {
		if (++introTick > 0 && ++introTick < 40) {
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(downloadingImage,
					(41 * screenWidth) / 100,
					(43 * screenHeight) / 100,
					0);
			g.drawRegion(loadingAnimation,
					loadingSrcX[1][0], loadingSrcY[1][0],
					loadingSrcX[1][1], loadingSrcY[1][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		if (++introTick > 40 && ++introTick < 80) {
			g.drawRegion(loadingAnimation,
					loadingSrcX[1][0], loadingSrcY[1][0],
					loadingSrcX[1][1], loadingSrcY[1][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		if (++introTick > 80 && ++introTick < 120) {
			g.drawRegion(loadingAnimation,
					loadingSrcX[2][0], loadingSrcY[2][0],
					loadingSrcX[2][1], loadingSrcY[2][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		if (++introTick > 120 && ++introTick < 160) {
			g.drawRegion(loadingAnimation,
					loadingSrcX[3][0], loadingSrcY[3][0],
					loadingSrcX[3][1], loadingSrcY[3][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		if (++introTick > 160 && ++introTick < 200) {
			g.drawRegion(loadingAnimation,
					loadingSrcX[4][0], loadingSrcY[4][0],
					loadingSrcX[4][1], loadingSrcY[4][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		if (++introTick > 240) {
			g.drawRegion(loadingAnimation,
					loadingSrcX[5][0], loadingSrcY[5][0],
					loadingSrcX[5][1], loadingSrcY[5][1],
					Sprite.TRANS_NONE,
					(50 * screenWidth) / 100, (50 * screenHeight) / 100,
					Graphics.VCENTER | Graphics.HCENTER);

			introTick = 0;
		}
	}

	/**
	 * Rejects names that could leave the videos folder and returns the input unchanged, or null
	 * for null; the check throws IOException instead of returning a flag.
	 */
	private static String videoFileName(String name) throws IOException {
		if (name == null) {
			return name;
		}
		// Lower-casing first makes the encoded checks match both cases, such as %2F and %2f.
		String lower = name.toLowerCase();
		// Any slash, backslash or their percent-encoded forms rejects the name outright.
		if (lower.indexOf('/') >= 0 || lower.indexOf('\\') >= 0 ||
				lower.indexOf("%2f") >= 0 || lower.indexOf("%5c") >= 0) {
			throw new IOException("Invalid file name: " + name);
		}
		StringBuffer plain = new StringBuffer();
		// Decodes only %2e to a dot before the dot-name test. For %2E%2e the lowered text is
		// %2e%2e, which decodes to two dots and is rejected.
		for (int i = 0; i < lower.length(); i++) {
			if (lower.startsWith("%2e", i)) {
				plain.append('.');
				i += 2;
			} else {
				plain.append(lower.charAt(i));
			}
		}
		String resolved = plain.toString();
		if (resolved.equals(".") || resolved.equals("..")) {
			throw new IOException("Invalid file name: " + name);
		}
		// Returns the original name, not the lowered one, so the file keeps its case.
		return name;
	}

	/**
	 * Routes a tap by state and hit area; several areas are tested in turn for one tap, so the
	 * order of the tests matters in state 7.
	 */
	public final void pointerPressed(int x, int y) {
		// Makes the next ready-screen paint show the wait text.
		pleaseWaitVisible = true;
		volumeLevel = 98;
		// Stored so paint can test the tap against the controls toggle area.
		pointerX = x;
		pointerY = y;

		switch (state) {

			case 5:
				// Corner button on the error screen: two agents are built from fresh tables and
				// their showAtEnd is called, then the handler returns.
				if (x > ((88 * screenWidth) / 100) && x < spriteSrcY[5][0] + ((88 * screenWidth) / 100) &&
						y > ((86 * screenHeight) / 100) && y < spriteSrcY[5][1] + ((86 * screenHeight) / 100)) {

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("analyticsName", "Movie Player");
					vservConfigHashTable.put("propId", "YOUR_PROP_ID");
					VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
					vservAgent.showAtEnd();

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
					vservConfigHashTable.put("showAt", "both");
					vservConfigHashTable.put("cancelLabel", "Continue");
					vservConfigHashTable.put("viewMandatory_end", "true");

					VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
					bciAgent.showAtEnd();
					return;
				}
				break;

			case 6:
				// Play button hit area; on a hit the tile images are loaded before playback
				// starts.
				if (x > ((45 * screenWidth) / 100) && x < playButtonImage.getWidth() + ((45 * screenWidth) / 100) &&
						y > ((45 * screenHeight) / 100) && y < playButtonImage.getHeight() + ((45 * screenHeight) / 100)) {

					try {
						// An exception stops the loop and is dropped, leaving the remaining slots
						// with their earlier contents, null on first use.
						for (int i = 0; i < 6; i++) {
							recommendationImages[i] = imageLoader.load("recimg" + i, 64, 64);
						}
					} catch (Exception ex) {
					}

					// run builds the player on its next pass.
					state = 8;
					return;
				}
				break;

			case 7:
				if (x > ((34 * screenWidth) / 100) && x < elementDownSrcX[0][1] + ((34 * screenWidth) / 100) &&
						y > ((88 * screenHeight) / 100) && y < elementDownSrcY[0][1] + ((88 * screenHeight) / 100)) {

					// Shares pauseToggleCount with the fire key, so taps and keys alternate stop
					// and start together.
					if (pauseToggleCount++ % 2 == 0) {
						playing = false;

						try {
							player.stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					} else {
						playing = true;
					}

					if (playing) {
						try {
							player.start();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
				}

				// Recommendations button: closes the player and switches screens.
				if (x > ((58 * screenWidth) / 100) && x < elementDownSrcX[1][1] + ((58 * screenWidth) / 100) &&
						y > ((88 * screenHeight) / 100) && y < elementDownSrcY[1][1] + ((88 * screenHeight) / 100)) {

					if (player != null) {
						player.close();
					}
					state = 9;
				}

				// Any tap while controls are hidden shows them again.
				if (!showControls && x > 0 && x < screenWidth && y > 0 && y < screenHeight) {
					showControls = true;
				}

				// The toggle test runs after the line above, so a tap on the toggle while controls
				// are hidden first shows them and then hides them, leaving them hidden.
				if (x > (83 * screenWidth) / 100 && x < (spriteSrcX[4][1] + ((83 * screenWidth) / 100)) &&
						y > (86 * screenHeight) / 100 && y < (spriteSrcY[4][1] + ((86 * screenHeight) / 100))) {

					if (showControls) {
						showControls = false;
					} else {
						showControls = true;
					}
				}

				// Resizes the video after every state 7 tap: full height with controls hidden, 85
				// percent with them shown.
				if (!showControls) {
					try {
						videoControl.setDisplayFullScreen(false);
						videoControl.setDisplaySize(screenWidth, screenHeight);
					} catch (MediaException e) {
						e.printStackTrace();
					}
				} else {
					try {
						videoControl.setDisplayFullScreen(false);
						videoControl.setDisplaySize(screenWidth, (screenHeight * 85) / 100);
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}

				// Next part: accepted only if a later part exists, matching when paint draws the
				// button.
				if (x > ((46 * screenWidth) / 100) && x < elementDownSrcX[5][1] + ((46 * screenWidth) / 100) &&
						y > ((88 * screenHeight) / 100) && y < elementDownSrcY[5][1] + ((88 * screenHeight) / 100) &&
						partIndex < playlist.count - 1) {

					// The current player is closed first; run creates a new one when the state
					// reaches 8.
					player.close();

					try {
						// Clearing this lets run start a fresh download thread if the next part is
						// not stored yet.
						downloadStarted = false;
						partIndex++;
						currentUrl = playlist.urls[partIndex];
						// A rejected name throws and the catch below moves to the recommendations
						// screen.
						PlaylistLoader.currentFileName = videoFileName(playlist.fileNames[partIndex]);

						if (partIndex < playlist.count) {
							try {
								PlaylistLoader.currentFileName = playlist.fileNames[partIndex];
								fileConnection = (FileConnection) Connector.open(
										videosDir + PlaylistLoader.currentFileName,
										Connector.READ_WRITE);
							} catch (IOException e) {
								e.printStackTrace();
								state = 5;
								return;
							}

							// Missing file means download (state 4); an existing one means the
							// ready screen (state 6).
							if (!fileConnection.exists()) {
								state = 4;
							} else {
								state = 6;
							}
						} else {
							state = 9;
						}
					} catch (Exception ex) {
						state = 9;
					}
				}

				// Corner button during playback: builds both agents and calls showAtEnd, then
				// returns without the size change below running again.
				if (x > ((92 * screenWidth) / 100) && x < spriteSrcX[5][1] + ((92 * screenWidth) / 100) &&
						y > ((86 * screenHeight) / 100) && y < spriteSrcY[5][1] + ((86 * screenHeight) / 100)) {

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("analyticsName", "Movie Player");
					vservConfigHashTable.put("propId", "YOUR_PROP_ID");
					VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
					vservAgent.showAtEnd();

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
					vservConfigHashTable.put("showAt", "both");
					vservConfigHashTable.put("cancelLabel", "Continue");
					vservConfigHashTable.put("viewMandatory_end", "true");

					VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
					bciAgent.showAtEnd();
					return;
				}
				break;

			case 9:
				// Replay: back to state 8, which recreates the player for the current file name,
				// unchanged since the last part.
				if (x > (12 * screenWidth) / 100 && x < (spriteSrcX[3][1] + ((12 * screenWidth) / 100)) &&
						y > (30 * screenHeight) / 100 && y < (spriteSrcY[3][1] + ((30 * screenHeight) / 100))) {

					state = 8;
				}

				// Share: asks the platform to open a URL built from midletId; a missing handler is
				// only printed.
				if (x > (30 * screenWidth) / 100 && x < (shareSrcX[1][1] + ((30 * screenWidth) / 100)) &&
						y > (90 * screenHeight) / 100 && y < (shareSrcY[1][1] + ((90 * screenHeight) / 100))) {

					try {
						String shareUrl = "http://www.media-portal.example/moviesplayer/publishFacebook.php?id=" + midletId;
						midlet.platformRequest(shareUrl);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				// Tile hit boxes use iconImage's size at the same positions the tiles are drawn,
				// left column at 45 percent, right at 68 percent.
				if (x > (45 * screenWidth) / 100 && x < iconImage.getWidth() + ((45 * screenWidth) / 100) &&
						y > (15 * screenHeight) / 100 && y < iconImage.getHeight() + ((15 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[0]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (x > (45 * screenWidth) / 100 && x < iconImage.getWidth() + ((45 * screenWidth) / 100) &&
						y > (36 * screenHeight) / 100 && y < iconImage.getHeight() + ((36 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[1]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (x > (45 * screenWidth) / 100 && x < iconImage.getWidth() + ((45 * screenWidth) / 100) &&
						y > (57 * screenHeight) / 100 && y < iconImage.getHeight() + ((57 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[2]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (x > (68 * screenWidth) / 100 && x < iconImage.getWidth() + ((68 * screenWidth) / 100) &&
						y > (15 * screenHeight) / 100 && y < iconImage.getHeight() + ((15 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[3]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (x > (68 * screenWidth) / 100 && x < iconImage.getWidth() + ((68 * screenWidth) / 100) &&
						y > (36 * screenHeight) / 100 && y < iconImage.getHeight() + ((36 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[4]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (x > (68 * screenWidth) / 100 && x < iconImage.getWidth() + ((68 * screenWidth) / 100) &&
						y > (57 * screenHeight) / 100 && y < iconImage.getHeight() + ((57 * screenHeight) / 100)) {

					try {
						midlet.platformRequest(recommendationFetcher.recommendationUrls[5]);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}

				// Corner button on the recommendations screen builds and shows both agents.
				if (x > (92 * screenWidth) / 100 && x < spriteSrcX[5][1] + ((92 * screenWidth) / 100) &&
						y > (86 * screenHeight) / 100 && y < spriteSrcY[5][1] + ((86 * screenHeight) / 100)) {

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("analyticsName", "Movie Player");
					vservConfigHashTable.put("propId", "YOUR_PROP_ID");
					VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
					vservAgent.showAtEnd();

					vservConfigHashTable = new Hashtable();
					vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
					vservConfigHashTable.put("showAt", "both");
					vservConfigHashTable.put("cancelLabel", "Continue");
					vservConfigHashTable.put("viewMandatory_end", "true");

					VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
					bciAgent.showAtEnd();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves the volume knob while a drag in state 7 stays inside its track; paint applies the
	 * change.
	 */
	public final void pointerDragged(int x, int y) {
		switch (state) {

			case 7:
				// The bounds use percentages of the screen. At 640 by 360 the track is x from 33
				// to 124 (19.5 * 640 / 100.0 = 124.8) and y from 314 to 330.
				if (x > (5 * screenWidth) / 100 && x < (19.5 * screenWidth) / 100.0 &&
						y > (87 * screenHeight) / 100 && y < (92 * screenHeight) / 100) {

					volumeDragX = x;
					volumeDragging = true;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Maps the key to a game action or a digit code, then handles it by state; fire or 5 on the
	 * error screen falls through to the agent code at the end.
	 */
	public final void keyPressed(int keyCode) {
		boolean handled = false;
		// A key with a game action is replaced by that action, so the state checks below compare
		// against both game actions and digit codes.
		if (getGameAction(keyCode) != 0) {
			keyCode = getGameAction(keyCode);
		}

		// Devices without game actions on the number keys: map QWERTY letters to digit codes
		if (getGameAction(KEY_NUM0) == 0 &&
				getGameAction(KEY_NUM1) == 0 &&
				getGameAction(KEY_NUM2) == 0 &&
				getGameAction(KEY_NUM3) == 0 &&
				getGameAction(KEY_NUM4) == 0 &&
				getGameAction(KEY_NUM5) == 0 &&
				getGameAction(KEY_NUM6) == 0 &&
				getGameAction(KEY_NUM7) == 0 &&
				getGameAction(KEY_NUM8) == 0 &&
				getGameAction(KEY_NUM9) == 0) {

			// handled stops later checks from remapping a code once one has been applied.
			if (keyCode == 106) {
				keyCode = KEY_POUND;
				handled = true;
			}

			if (keyCode == 117) {
				keyCode = KEY_STAR;
				handled = true;
			}

			if (keyCode == 109) {
				keyCode = KEY_NUM0;
				handled = true;
			}

			if (keyCode == 114) {
				keyCode = KEY_NUM1;
				handled = true;
			}

			if (keyCode == 116) {
				keyCode = KEY_NUM2;
				handled = true;
			}

			if (keyCode == 121 && !handled) {
				keyCode = KEY_NUM3;
				handled = true;
			}

			if (keyCode == 102 && !handled) {
				keyCode = KEY_NUM4;
				handled = true;
			}

			if (keyCode == 103 && !handled) {
				keyCode = KEY_NUM5;
				handled = true;
			}

			if (keyCode == 104 && !handled) {
				keyCode = KEY_NUM6;
				handled = true;
			}

			if (keyCode == 118 && !handled) {
				keyCode = KEY_NUM7;
				handled = true;
			}

			if (keyCode == 98 && !handled) {
				keyCode = KEY_NUM8;
				handled = true;
			}

			if (keyCode == 110 && !handled) {
				keyCode = KEY_NUM9;
			}
		}

		switch (state) {

			case 5:
				// Any key but fire or 5 returns; those two break out of the switch and reach the
				// agent code after it.
				if (keyCode != FIRE && keyCode != KEY_NUM5) {
					return;
				}
				break;

			case 6:
				// Same action as tapping play: load the tile images and let run build the player.
				if (keyCode != FIRE && keyCode != KEY_NUM5) {
					return;
				}

				for (int i = 0; i < 6; i++) {
					recommendationImages[i] = imageLoader.load("recimg" + i, 64, 64);
				}

				state = 8;
				return;

			case 7:
				// Focus moves right with a cap: at 5, the value is set to 4 and then raised back
				// to 5.
				if (keyCode == RIGHT || keyCode == KEY_NUM6) {
					showControls = true;
					if (selectedControl > 4) {
						selectedControl = 4;
					}
					selectedControl++;
				}

				// Focus moves left with a floor: at 0, the value is set to 1 and then lowered back
				// to 0.
				if (keyCode == LEFT || keyCode == KEY_NUM4) {
					showControls = true;
					if (selectedControl <= 0) {
						selectedControl = 1;
					}
					selectedControl--;
				}

				// Fire acts on the focused control; more than one of the checks below can apply on
				// the same press.
				if (keyCode == FIRE || keyCode == KEY_NUM5) {
					if (selectedControl == 1) {
						if (pauseToggleCount++ % 2 == 0) {
							playing = false;

							try {
								player.stop();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						} else {
							playing = true;
						}

						if (playing) {
							try {
								player.start();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
					}

					// Next part from the keyboard: there is no count check here, so any exception
					// from the lookups or the name check sends the flow to state 9, as does
					// passing the end of the playlist.
					if (selectedControl == 2) {
						player.close();

						try {
							downloadStarted = false;
							partIndex++;
							currentUrl = playlist.urls[partIndex];
							PlaylistLoader.currentFileName = videoFileName(playlist.fileNames[partIndex]);

							if (partIndex < playlist.count) {
								try {
									PlaylistLoader.currentFileName = playlist.fileNames[partIndex];
									fileConnection = (FileConnection) Connector.open(
											videosDir + PlaylistLoader.currentFileName,
											Connector.READ_WRITE);
								} catch (IOException e) {
									e.printStackTrace();
									state = 5;
									return;
								}

								if (!fileConnection.exists()) {
									state = 4;
								} else {
									state = 6;
								}
							}

							if (partIndex >= playlist.count) {
								state = 9;
							}
						} catch (Exception ex) {
							state = 9;
						}
					}

					if (selectedControl == 3) {
						if (player != null) {
							player.close();
						}
						state = 9;
					}

					// Forcing showControls true first means fire on control 4 always ends with
					// controls hidden.
					if (!showControls) {
						showControls = true;
					}

					if (selectedControl == 4) {
						if (showControls) {
							showControls = false;
						} else {
							showControls = true;
						}
					}

					// Resizes the video to match whether the control bar is shown.
					if (!showControls) {
						try {
							videoControl.setDisplayFullScreen(false);
							videoControl.setDisplaySize(screenWidth, screenHeight);
						} catch (MediaException e) {
							e.printStackTrace();
						}
					} else {
						try {
							videoControl.setDisplayFullScreen(false);
							videoControl.setDisplaySize(screenWidth, (screenHeight * 85) / 100);
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}

					// Corner button: builds and shows both agents, then returns before the volume
					// checks.
					if (selectedControl == 5) {
						vservConfigHashTable = new Hashtable();
						vservConfigHashTable.put("analyticsName", "Movie Player");
						vservConfigHashTable.put("propId", "YOUR_PROP_ID");
						VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
						vservAgent.showAtEnd();

						vservConfigHashTable = new Hashtable();
						vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
						vservConfigHashTable.put("showAt", "both");
						vservConfigHashTable.put("cancelLabel", "Continue");
						vservConfigHashTable.put("viewMandatory_end", "true");

						VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
						bciAgent.showAtEnd();
						return;
					}
				}

				// Raises the knob by 5 pixels with a ceiling: at 640 wide, any position from 115
				// on is reset to 121 and becomes 126.
				if (keyCode == UP || keyCode == KEY_NUM2) {
					if (volumeDragX >= (18 * screenWidth) / 100) {
						volumeDragX = (19 * screenWidth) / 100;
					}
					volumeDragX += 5;
					volumeDragging = true;
				}

				// Lowers the knob by 5 with a floor: below 44 it is reset to 38 and becomes 33.
				// KEY_NUM4 also matches the left check above, so one press of 4 moves focus and
				// lowers the knob.
				if (keyCode == DOWN || keyCode == KEY_NUM4) {
					if (volumeDragX < (7 * screenWidth) / 100) {
						volumeDragX = (6 * screenWidth) / 100;
					}
					volumeDragX -= 5;
					volumeDragging = true;
				}
				return;

			case 9:
				// Right moves from replay to share and from share to tile 4; testing 1 before 0
				// keeps one press from jumping from replay straight to tile 4.
				if (keyCode == RIGHT || keyCode == KEY_NUM6) {
					if (selectedRecommendation == 1) {
						selectedRecommendation = 4;
					}
					if (selectedRecommendation == 0) {
						selectedRecommendation = 1;
					}
				}

				// Left reverses those moves; testing 1 before 4 keeps one press from going from
				// tile 4 to share and then on to replay.
				if (keyCode == LEFT || keyCode == KEY_NUM4) {
					if (selectedRecommendation == 1) {
						selectedRecommendation = 0;
					}
					if (selectedRecommendation == 4) {
						selectedRecommendation = 1;
					}
				}

				// Down steps through the focus order with a cap at 8, so a value above 7 is set to
				// 7 and then raised to 8.
				if (keyCode == DOWN || keyCode == KEY_NUM8) {
					if (selectedRecommendation > 7) {
						selectedRecommendation = 7;
					}
					selectedRecommendation++;
				}

				// Up steps back with a floor at 0: at 0 or 1 the value is set to 1 and then
				// lowered to 0.
				if (keyCode == UP || keyCode == KEY_NUM2) {
					if (selectedRecommendation <= 1) {
						selectedRecommendation = 1;
					}
					selectedRecommendation--;
				}

				// Fire runs the action for the focused item; indices 2 to 7 open recommendation
				// URLs 0 to 5.
				if (keyCode == FIRE || keyCode == KEY_NUM5) {
					if (selectedRecommendation == 0) {
						state = 8;
					}

					if (selectedRecommendation == 1) {
						try {
							String shareUrl = "http://www.media-portal.example/moviesplayer/publishFacebook.php?id=" + midletId;
							midlet.platformRequest(shareUrl);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 2) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[0]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 3) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[1]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 4) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[2]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 5) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[3]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 6) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[4]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 7) {
						try {
							midlet.platformRequest(recommendationFetcher.recommendationUrls[5]);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (selectedRecommendation == 8) {
						vservConfigHashTable = new Hashtable();
						vservConfigHashTable.put("analyticsName", "Movie Player");
						vservConfigHashTable.put("propId", "YOUR_PROP_ID");
						VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
						vservAgent.showAtEnd();

						vservConfigHashTable = new Hashtable();
						vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
						vservConfigHashTable.put("showAt", "both");
						vservConfigHashTable.put("cancelLabel", "Continue");
						vservConfigHashTable.put("viewMandatory_end", "true");

						VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
						bciAgent.showAtEnd();
					}
					return;
				}
				return;

			default:
				return;
		}

		// Reached only from the connection error screen on the fire key
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("analyticsName", "Movie Player");
		vservConfigHashTable.put("propId", "YOUR_PROP_ID");
		VservAgent vservAgent = new VservAgent(midlet, vservConfigHashTable);
		vservAgent.showAtEnd();

		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("cancelLabel", "Continue");
		vservConfigHashTable.put("viewMandatory_end", "true");

		VSERV_BCI_CLASS_000 bciAgent = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
		bciAgent.showAtEnd();
	}

	/**
	 * When the canvas is hidden, playback stops, is marked paused and focus goes to the play/pause
	 * control so fire can resume.
	 */
	public final void hideNotify() {
		playing = false;
		selectedControl = 1;
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the state saved in lastScreen, swapping 7 and 8 back to their states.
	 */
	public final void showNotify() {
		switch (lastScreen) {

			case 1:
				state = 1;
				break;

			case 2:
				state = 2;
				break;

			case 3:
				state = 3;
				break;

			case 4:
				state = 4;
				break;

			case 5:
				state = 5;
				break;

			case 6:
				state = 6;
				break;

			case 7:
				state = 8;
				break;

			// Playback resumes paused with play/pause focused, and the player is stopped again.
			case 8:
				state = 7;
				playing = false;
				selectedControl = 1;

				try {
					player.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				break;

			case 9:
				state = 9;
				break;
		}
	}

	/**
	 * At end of media the finished player is closed and the next part is prepared; any exception,
	 * such as an index past the arrays or a rejected name, sends the flow to the recommendations
	 * screen.
	 */
	public final void playerUpdate(Player player, String eventType, Object eventData) {
		try {
			if (eventType == PlayerListener.END_OF_MEDIA) {
				player.close();
				volumeLevel = 98;
				// Cleared so run starts a new download if the next part has no local file.
				downloadStarted = false;
				partIndex++;
				currentUrl = playlist.urls[partIndex];
				PlaylistLoader.currentFileName = videoFileName(playlist.fileNames[partIndex]);

				// A part within the playlist is either fetched (state 4) or marked ready (state 6)
				// depending on whether its file exists.
				if (partIndex < playlist.count) {
					try {
						PlaylistLoader.currentFileName = playlist.fileNames[partIndex];
						fileConnection = (FileConnection) Connector.open(
								videosDir + PlaylistLoader.currentFileName,
								Connector.READ_WRITE);
					} catch (IOException e) {
						e.printStackTrace();
						state = 5;
						return;
					}

					if (!fileConnection.exists()) {
						state = 4;
					} else {
						state = 6;
					}
				}

				// Past the last part, the recommendations screen is shown.
				if (partIndex >= playlist.count) {
					state = 9;
				}
			}
		} catch (Exception ex) {
			state = 9;
		}
	}
}
