/*
 * Keeps a fixed roster of generals as rows of 16 strings in a static Vector, with numbers stored
 * as digit strings and parsed only when read. loadGenerals fills the roster through addGeneral,
 * and the setters, getters and scans then reach a row by id at position id - 1, so the load order
 * is what maps an id to its row. filterAvailableByKingdom rebuilds a second static list,
 * filteredGenerals, that shares row arrays with the roster. The filtered queries read that list,
 * so it must be built before they are called, and addToFiltered extends it. The instance side
 * turns an id into an image resource path and keeps one cached image for plain drawing and one for
 * mirrored drawing.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The static members form one table shared by the whole program, while each instance holds only
 * its own two portrait caches, so two instances load and cache images independently.
 */
public final class GeneralCatalog {
	
	/**
	 * Master roster of String[16] rows in the slot order documented on addGeneral. The id N must
	 * stay at index N-1 because every per-id accessor finds its row with elementAt(id - 1) rather
	 * than by searching slot 0.
	 */
	static Vector generals = new Vector();
	/**
	 * Working subset of the roster. It holds references to the same row arrays, not copies, so a
	 * setter applied through the roster is visible here at once. filterAvailableByKingdom empties
	 * and refills it, and addToFiltered appends to it.
	 */
	static Vector filteredGenerals = new Vector();
	/**
	 * Image that drawPortrait last loaded, valid for the path held in portraitPath and replaced
	 * only when a different path is requested.
	 */
	private Image portraitImage;
	private Image mirroredImage;
	/**
	 * Cache key for portraitImage. The starting value "/" is none of the paths getPortraitPath
	 * returns, so the first drawPortrait call always loads an image instead of drawing the
	 * still-null field.
	 */
	private String portraitPath = "/";
	/**
	 * Same role as portraitPath, for the mirrored drawMirroredPortrait cache.
	 */
	private String mirroredPath = "/";
	
	/**
	 * Appends 237 rows with ids "1" to "237" in ascending call order, which is what places id N at
	 * index N-1. Every row starts with an empty owner slot 13, so each general begins unowned, and
	 * slots 11 and 15 are "1" in every row. Calling this twice would append a second copy of every
	 * row: lookups by id would still hit the first copy, but every scan would see each id twice.
	 */
	public static void loadGenerals() {
		// Worked example: for this row getPrice(1) parses slot 8 "80" to 80, and the numeric group
		// scans treat it as group 1 because slot 9 is "1".
		addGeneral("1", "\u4e01\u5949", "82", "68", "86", "44", "0", "3", "80", "1", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("2", "\u4e8e\u7981", "79", "71", "86", "46", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		// A row with an empty slot 10 carries no faction string, so it never matches in
		// filterAvailableByKingdom, countAvailable or getIdsByFaction unless setFaction gives it
		// one later.
		addGeneral("3", "\u5140\u7a81\u9aa8", "88", "18", "88", "37", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("4", "\u58eb\u71ee", "72", "43", "84", "40", "0", "2", "80", "10", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("5", "\u5927\u55ac", "36", "78", "76", "46", "0", "6", "99", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("6", "\u5c0f\u55ac", "68", "43", "84", "41", "0", "6", "99", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("7", "\u516c\u5b6b\u606d", "40", "78", "77", "47", "0", "3", "80", "11", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("8", "\u516c\u5b6b\u6df5", "82", "61", "87", "44", "0", "1", "80", "41", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("9", "\u6587\u6b3d", "83", "48", "87", "41", "0", "7", "80", "27", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("10", "\u6587\u8058", "82", "46", "86", "40", "0", "7", "80", "30", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("11", "\u6587\u9d26", "90", "42", "87", "40", "0", "1", "80", "31", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("12", "\u6728\u9e7f\u5927\u738b", "78", "64", "86", "44", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("13", "\u6bcb\u4e18\u5109", "76", "75", "84", "45", "0", "5", "80", "43", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("14", "\u725b\u91d1", "78", "46", "84", "41", "0", "1", "80", "27", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("15", "\u738b\u5e73", "77", "73", "84", "46", "0", "1", "80", "33", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("16", "\u738b\u752b", "48", "63", "78", "44", "0", "3", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("17", "\u738b\u6717", "52", "68", "79", "46", "0", "7", "80", "20", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("18", "\u738b\u771f", "68", "34", "84", "39", "0", "1", "80", "22", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("19", "\u738b\u57fa", "76", "68", "85", "45", "0", "3", "80", "24", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("20", "\u738b\u6e3e", "66", "58", "83", "42", "0", "7", "80", "19", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("21", "\u738b\u980e", "64", "47", "82", "42", "0", "1", "80", "24", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("22", "\u738b\u6fec", "82", "80", "85", "46", "0", "3", "80", "26", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("23", "\u738b\u96d9", "84", "28", "87", "38", "0", "3", "80", "22", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("24", "\u53f8\u99ac\u5b5a", "31", "72", "75", "46", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("25", "\u53f8\u99ac\u708e", "83", "71", "86", "45", "0", "7", "80", "26", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("26", "\u53f8\u99ac\u662d", "66", "87", "83", "48", "0", "7", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("27", "\u53f8\u99ac\u5e2b", "64", "93", "82", "48", "0", "1", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("28", "\u53f8\u99ac\u5fbd", "26", "95", "73", "49", "0", "1", "80", "31", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("29", "\u53f8\u99ac\u61ff", "68", "99", "82", "49", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("30", "\u5de6\u6148", "23", "98", "73", "50", "0", "1", "80", "16", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("31", "\u5de6\u8ce2\u738b", "64", "77", "83", "46", "0", "3", "80", "13", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("32", "\u7518\u5be7", "96", "63", "89", "44", "0", "1", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("33", "\u7530\u7587", "74", "53", "85", "42", "0", "3", "80", "20", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("34", "\u7533\u803d", "70", "57", "83", "42", "0", "1", "80", "33", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("35", "\u4f0a\u7c4d", "32", "81", "75", "47", "0", "1", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("36", "\u5168\u742e", "80", "75", "86", "46", "0", "1", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("37", "\u5168\u7aef", "75", "63", "84", "44", "0", "1", "80", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("38", "\u5411\u6717", "22", "83", "74", "46", "0", "2", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("39", "\u5411\u5bf5", "71", "72", "83", "44", "0", "2", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("40", "\u5fd9\u7259\u9577", "69", "27", "83", "39", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("41", "\u6731\u6cbb", "62", "49", "82", "42", "0", "7", "80", "1", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("42", "\u6731\u6853", "87", "76", "87", "47", "0", "2", "80", "62", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("43", "\u6731\u7570", "53", "44", "80", "40", "0", "3", "80", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("44", "\u6731\u7136", "76", "42", "85", "41", "0", "3", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("45", "\u6731\u9748", "67", "40", "82", "40", "0", "2", "80", "24", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("46", "\u6735\u601d\u5927\u738b", "80", "65", "85", "43", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("47", "\u5433\u73ed", "70", "48", "83", "41", "0", "2", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("48", "\u5433\u7db1", "41", "66", "78", "45", "0", "2", "80", "28", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("49", "\u5433\u8cea", "48", "68", "78", "44", "0", "3", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("50", "\u5433\u61ff", "79", "76", "86", "47", "0", "2", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("51", "\u5442\u8654", "67", "34", "83", "40", "0", "7", "80", "24", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("52", "\u5442\u7fa9", "77", "68", "84", "45", "0", "2", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("53", "\u5442\u8499", "84", "90", "86", "49", "0", "3", "80", "62", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("54", "\u5442\u7bc4", "42", "71", "77", "46", "0", "7", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("55", "\u674e\u6062", "54", "86", "80", "49", "0", "1", "80", "40", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("56", "\u674e\u7570", "77", "28", "86", "37", "0", "3", "80", "1", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("57", "\u674e\u9d6c", "72", "39", "83", "40", "0", "7", "80", "22", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("58", "\u674e\u56b4", "85", "79", "87", "47", "0", "2", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("59", "\u6b65\u9dfa", "32", "83", "76", "46", "0", "2", "80", "6", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("60", "\u6c99\u6469\u8a36", "92", "21", "87", "37", "0", "5", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("61", "\u8f9b\u6bd7", "43", "76", "78", "47", "0", "2", "80", "12", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("62", "\u5353\u81ba", "64", "48", "81", "42", "0", "1", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("63", "\u5468\u5009", "82", "28", "87", "39", "0", "1", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("64", "\u5468\u6cf0", "91", "64", "89", "45", "0", "1", "80", "62", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("65", "\u5468\u9b74", "45", "79", "77", "47", "0", "2", "80", "9", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("66", "\u5b5f\u9054", "73", "72", "85", "45", "0", "3", "80", "33", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("67", "\u5b5f\u512a", "85", "28", "86", "37", "0", "7", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("68", "\u5b5f\u7372", "89", "52", "88", "41", "0", "3", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("69", "\u6cd5\u6b63", "55", "94", "81", "49", "0", "2", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("70", "\u91d1\u74b0\u4e09\u7d50", "78", "16", "84", "35", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("71", "\u963f\u6703\u5583", "77", "28", "85", "38", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("72", "\u4faf\u6210", "69", "41", "83", "40", "0", "2", "80", "23", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("73", "\u59dc\u7dad", "92", "96", "88", "48", "0", "1", "80", "24", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("74", "\u80e1\u73ed", "67", "52", "83", "43", "0", "7", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("75", "\u7bc4\u7586", "51", "36", "79", "39", "0", "7", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("76", "\u6de9\u7d71", "83", "60", "87", "44", "0", "2", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("77", "\u590f\u4faf\u7384", "29", "76", "74", "47", "0", "2", "80", "16", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("78", "\u590f\u4faf\u548c", "62", "85", "81", "47", "0", "2", "80", "22", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("79", "\u590f\u4faf\u5c1a", "70", "68", "83", "45", "0", "7", "80", "22", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("80", "\u590f\u4faf\u5a01", "77", "70", "85", "45", "0", "2", "80", "25", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("81", "\u590f\u4faf\u60c7", "96", "70", "90", "46", "0", "1", "98", "30", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("82", "\u590f\u4faf\u6959", "48", "43", "79", "40", "0", "7", "80", "29", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("83", "\u590f\u4faf\u9738", "90", "68", "87", "44", "0", "1", "80", "45", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("84", "\u5b6b\u5c1a\u9999", "82", "74", "87", "45", "0", "6", "80", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("85", "\u5b6b\u6717", "62", "35", "81", "38", "0", "2", "80", "5", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("86", "\u5b6b\u6853", "75", "72", "84", "46", "0", "7", "80", "6", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("87", "\u5b6b\u4e7e", "36", "78", "76", "46", "0", "2", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("88", "\u5b6b\u767b", "22", "81", "72", "47", "0", "3", "80", "6", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("89", "\u5b6b\u7693", "77", "62", "85", "43", "0", "3", "80", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("90", "\u5b6b\u97f6", "82", "58", "87", "43", "0", "3", "80", "6", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("91", "\u5b6b\u975c", "55", "52", "80", "42", "0", "2", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("92", "\u5b6b\u79ae", "69", "67", "83", "44", "0", "2", "80", "12", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("93", "\u5b6b\u6b0a", "83", "88", "86", "48", "0", "1", "99", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("94", "\u5f90\u6643", "93", "69", "88", "46", "0", "1", "80", "25", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("95", "\u5f90\u5eb6", "66", "97", "83", "50", "0", "2", "80", "25", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("96", "\u5f90\u76db", "81", "78", "86", "47", "0", "2", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("97", "\u5f90\u8cea", "66", "38", "82", "40", "0", "3", "80", "24", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("98", "\u6853\u7bc4", "21", "84", "72", "48", "0", "2", "80", "30", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("99", "\u795d\u878d\u592b\u4eba", "83", "24", "86", "38", "0", "6", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("100", "\u79e6\u5b93", "28", "77", "73", "46", "0", "2", "80", "33", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("101", "\u8ff7\u7576\u5927\u738b", "81", "36", "86", "40", "0", "5", "80", "42", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("102", "\u90dd\u662d", "83", "88", "87", "49", "0", "2", "80", "15", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("103", "\u99ac\u826f", "28", "92", "74", "49", "0", "2", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("104", "\u99ac\u5cb1", "85", "48", "86", "42", "0", "1", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("105", "\u99ac\u5fe0", "61", "52", "81", "41", "0", "1", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("106", "\u99ac\u8d85", "96", "43", "88", "41", "0", "1", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("107", "\u99ac\u8b16", "67", "83", "83", "48", "0", "2", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("108", "\u9ad8\u5b9a", "67", "39", "83", "40", "0", "1", "80", "40", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("109", "\u5e36\u4f86\u6d1e\u4e3b", "68", "26", "83", "38", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("110", "\u5f35\u864e", "72", "55", "83", "42", "0", "2", "80", "32", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("111", "\u5f35\u662d", "20", "94", "72", "50", "0", "2", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("112", "\u5f35\u82de", "86", "45", "87", "41", "0", "7", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("113", "\u5f35\u90c3", "94", "71", "88", "46", "0", "2", "80", "24", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("114", "\u5f35\u98db", "99", "48", "90", "41", "0", "3", "99", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("115", "\u5f35\u7d39", "48", "73", "78", "46", "0", "2", "80", "37", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("116", "\u5f35\u6eab", "21", "70", "72", "45", "0", "7", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("117", "\u5f35\u9054", "54", "38", "80", "39", "0", "3", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("118", "\u5f35\u9b6f", "65", "83", "82", "46", "0", "2", "80", "27", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("119", "\u5f35\u71d5", "77", "49", "85", "41", "0", "1", "80", "14", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("120", "\u5f35\u907c", "95", "89", "89", "48", "0", "7", "80", "45", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("121", "\u5f35\u7ffc", "76", "63", "84", "43", "0", "2", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("122", "\u5f35\u5db7", "76", "70", "86", "45", "0", "3", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("123", "\u66f9\u4ec1", "86", "71", "87", "45", "0", "2", "80", "31", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("124", "\u66f9\u4e15", "75", "79", "85", "47", "0", "7", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("125", "\u66f9\u4f11", "78", "65", "86", "45", "0", "2", "80", "22", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("126", "\u66f9\u82b3", "53", "42", "80", "41", "0", "3", "80", "20", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("127", "\u66f9\u6d2a", "82", "55", "86", "43", "0", "2", "80", "25", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("128", "\u8cbb\u7995", "79", "70", "85", "45", "0", "1", "80", "28", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("129", "\u66f9\u723d", "66", "44", "82", "40", "0", "3", "80", "30", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("130", "\u66f9\u690d", "16", "91", "72", "49", "0", "2", "80", "21", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("131", "\u66f9\u5f70", "92", "45", "88", "40", "0", "7", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("132", "\u66f9\u64cd", "87", "95", "88", "48", "0", "2", "99", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("133", "\u66f9\u7fb2", "66", "38", "81", "40", "0", "1", "80", "20", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("134", "\u66f9\u53e1", "57", "81", "81", "46", "0", "3", "80", "20", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("135", "\u8a31\u5b50\u5c07", "19", "95", "71", "50", "0", "2", "80", "28", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("136", "\u8a31\u9756", "23", "76", "72", "47", "0", "7", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("137", "\u8a31\u891a", "98", "22", "90", "38", "0", "2", "80", "31", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("138", "\u90ed\u5955", "31", "80", "75", "46", "0", "2", "80", "22", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("139", "\u9673\u5f0f", "70", "49", "83", "42", "0", "3", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("140", "\u9673\u6cf0", "84", "77", "87", "46", "0", "3", "80", "43", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("141", "\u9673\u7fa4", "36", "93", "75", "48", "0", "2", "80", "20", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("142", "\u9673\u9707", "58", "64", "80", "44", "0", "7", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("143", "\u9673\u77ef", "32", "69", "76", "44", "0", "2", "80", "29", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("144", "\u9678\u6297", "78", "93", "85", "48", "0", "7", "80", "4", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("145", "\u9678\u51f1", "27", "72", "74", "45", "0", "2", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("146", "\u9678\u905c", "77", "96", "85", "48", "0", "3", "80", "1", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("147", "\u9678\u7e3e", "26", "76", "73", "45", "0", "3", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("148", "\u5085\u58eb\u4ec1", "63", "49", "81", "42", "0", "2", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("149", "\u5085\u5f64", "72", "68", "85", "46", "0", "7", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("150", "\u5085\u5dfd", "35", "67", "76", "44", "0", "2", "80", "32", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("151", "\u5085\u5e79", "32", "76", "75", "46", "0", "3", "80", "14", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("152", "\u5085\u5b30", "68", "61", "83", "43", "0", "7", "80", "5", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("153", "\u7a0b\u6b66", "26", "74", "73", "47", "0", "2", "80", "30", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("154", "\u7a0b\u79c9", "23", "68", "72", "44", "0", "2", "80", "8", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("155", "\u7a0b\u6631", "46", "93", "78", "49", "0", "3", "80", "30", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("156", "\u7a0b\u666e", "81", "80", "86", "46", "0", "3", "80", "7", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("157", "\u83ef\u4f57", "17", "96", "72", "49", "0", "2", "80", "26", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("158", "\u83ef\u6b46", "36", "80", "76", "47", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("159", "\u8efb\u6bd4\u80fd", "85", "41", "87", "41", "0", "5", "80", "42", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("160", "\u96c5\u4e39", "77", "62", "84", "43", "0", "5", "80", "42", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("161", "\u99ae\u7fd2", "72", "40", "84", "39", "0", "2", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("162", "\u9ec3\u5fe0", "95", "68", "90", "45", "0", "3", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("163", "\u9ec3\u6b0a", "47", "83", "78", "47", "0", "1", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("164", "\u694a\u677e", "36", "68", "75", "39", "0", "2", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("165", "\u694a\u79cb", "70", "22", "83", "36", "0", "1", "80", "19", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("166", "\u694a\u795a", "65", "49", "82", "41", "0", "2", "80", "11", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("167", "\u694a\u5100", "60", "72", "82", "45", "0", "3", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("168", "\u694a\u92d2", "70", "36", "83", "39", "0", "2", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("169", "\u8463\u5141", "23", "84", "72", "47", "0", "7", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("170", "\u8463\u548c", "61", "67", "81", "44", "0", "2", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("171", "\u8463\u662d", "49", "68", "78", "45", "0", "3", "80", "17", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("172", "\u8463\u837c\u90a3", "78", "34", "85", "38", "0", "5", "80", "48", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("173", "\u8463\u8861", "73", "42", "85", "40", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("174", "\u865e\u7ffb", "41", "78", "76", "46", "0", "1", "80", "6", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("175", "\u8cc8\u5145", "26", "90", "74", "49", "0", "2", "80", "30", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("176", "\u8cc8\u9035", "48", "76", "79", "45", "0", "3", "80", "18", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("177", "\u8cc8\u8a61", "43", "97", "77", "50", "0", "2", "80", "26", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("178", "\u8cc8\u7bc4", "48", "78", "78", "47", "0", "7", "80", "11", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("179", "\u96cd\u95d3", "74", "51", "84", "41", "0", "2", "80", "40", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("180", "\u5ed6\u5316", "76", "68", "85", "44", "0", "3", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("181", "\u5fb9\u88e1\u5409", "83", "49", "87", "41", "0", "5", "80", "42", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("182", "\u6eff\u5bf5", "56", "83", "79", "47", "0", "2", "80", "31", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("183", "\u7ba1\u8f05", "24", "94", "74", "48", "0", "2", "80", "15", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("184", "\u81e7\u9738", "79", "45", "85", "42", "0", "7", "80", "17", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("185", "\u8d99\u7d71", "75", "56", "84", "43", "0", "1", "80", "39", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("186", "\u8d99\u96f2", "97", "88", "89", "48", "0", "2", "98", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("187", "\u8d99\u5ee3", "76", "57", "85", "42", "0", "3", "80", "39", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("188", "\u8d99\u7bc4", "40", "68", "77", "45", "0", "2", "80", "3", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("189", "\u84af\u826f", "30", "86", "75", "47", "0", "3", "80", "31", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("190", "\u5289\u5df4", "48", "70", "79", "44", "0", "7", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("191", "\u5289\u5cb1", "67", "42", "84", "41", "0", "2", "80", "28", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("192", "\u5289\u5c01", "71", "64", "83", "44", "0", "1", "80", "33", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("193", "\u5289\u5099", "83", "80", "86", "47", "0", "1", "99", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("194", "\u5289\u5faa", "68", "55", "82", "43", "0", "2", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("195", "\u5289\u748b", "33", "62", "76", "43", "0", "3", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("196", "\u5289\u8ce2", "60", "55", "82", "43", "0", "2", "80", "8", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("197", "\u5289\u66c4", "30", "84", "74", "47", "0", "7", "80", "19", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("198", "\u5289\u79aa", "12", "36", "71", "40", "0", "1", "80", "38", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("199", "\u6f58\u748b", "73", "68", "83", "45", "0", "2", "80", "7", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("200", "\u6f58\u6fec", "22", "68", "72", "46", "0", "7", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("201", "\u8523\u6b3d", "78", "72", "86", "45", "0", "2", "80", "7", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("202", "\u8523\u742c", "56", "91", "79", "48", "0", "1", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("203", "\u8523\u7fa9\u6e20", "72", "41", "84", "40", "0", "3", "80", "11", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("204", "\u8523\u6fdf", "32", "86", "76", "49", "0", "3", "80", "32", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("205", "\u8af8\u845b\u5747", "43", "43", "78", "47", "0", "1", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("206", "\u8af8\u845b\u4eae", "61", "99", "81", "51", "0", "1", "99", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("207", "\u8af8\u845b\u606a", "55", "93", "81", "48", "0", "2", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("208", "\u8af8\u845b\u747e", "42", "91", "78", "48", "0", "7", "80", "3", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("209", "\u8af8\u845b\u8a95", "84", "73", "85", "46", "0", "2", "80", "43", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("210", "\u9127\u827e", "84", "94", "87", "50", "0", "2", "80", "31", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("211", "\u9127\u5fe0", "77", "52", "86", "41", "0", "3", "80", "22", "", "1", "\u662f", "", "\u5426", "1");
		addGeneral("212", "\u9127\u829d", "58", "85", "81", "48", "0", "3", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("213", "\u95bb\u5703", "31", "80", "75", "46", "0", "2", "80", "15", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("214", "\u970d\u5cfb", "77", "66", "85", "44", "0", "7", "80", "37", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("215", "\u99f1\u7d71", "65", "63", "82", "44", "0", "1", "80", "4", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("216", "\u9b91\u9686", "66", "36", "83", "39", "0", "1", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("217", "\u7cdc\u7afa", "30", "78", "74", "46", "0", "2", "80", "35", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("218", "\u7cdc\u82b3", "70", "41", "84", "39", "0", "7", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("219", "\u859b\u7d9c", "32", "67", "75", "44", "0", "2", "80", "22", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("220", "\u937e\u6703", "64", "96", "82", "49", "0", "2", "80", "20", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("221", "\u97d3\u6d69", "78", "44", "84", "40", "0", "3", "80", "31", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("222", "\u97d3\u5d69", "28", "70", "74", "45", "0", "1", "80", "3", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("223", "\u97d3\u99a5", "69", "46", "83", "41", "0", "7", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("224", "\u984f\u826f", "93", "37", "89", "40", "0", "1", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("225", "\u9f90\u7d71", "54", "98", "80", "49", "0", "2", "80", "36", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("226", "\u9f90\u7fa9", "29", "63", "74", "43", "0", "3", "80", "2", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("227", "\u9f90\u5fb7", "93", "76", "88", "47", "0", "7", "80", "16", "\u66f9\u64cd", "1", "\u5426", "", "\u5426", "1");
		addGeneral("228", "\u8b59\u5468", "16", "88", "72", "48", "0", "2", "80", "38", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("229", "\u95dc\u5e73", "83", "70", "87", "46", "0", "2", "95", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("230", "\u95dc\u7fbd", "98", "82", "90", "47", "0", "7", "99", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("231", "\u95dc\u7d22", "84", "64", "86", "43", "0", "3", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("232", "\u95dc\u9cf3", "80", "76", "85", "45", "0", "2", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("233", "\u56b4\u653f", "74", "47", "84", "42", "0", "7", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("234", "\u56b4\u8f3f", "76", "45", "85", "42", "0", "2", "80", "34", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("235", "\u56b4\u984f", "89", "72", "87", "45", "0", "2", "80", "39", "\u5289\u5099", "1", "\u5426", "", "\u5426", "1");
		addGeneral("236", "\u8607\u98db", "73", "42", "83", "40", "0", "3", "80", "1", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
		addGeneral("237", "\u95de\u6fa4", "48", "78", "79", "45", "0", "1", "80", "7", "\u5b6b\u6b0a", "1", "\u5426", "", "\u5426", "1");
	}
	
	/**
	 * Packs one general into the fixed 16-slot layout that every other method indexes directly.
	 * The slots are 0 id, 1 name, 2 setCommand, 3 setWarfare, 4 setIntellect, 5 setPolitics, 6
	 * setSkillA, 7 setSkillB, 8 setPrice, 9 setGroup, 10 setFaction, 11 setRange, 12 setLord, 13
	 * setOwner, 14 setLocked and 15 setTroopCount. Slots read through Integer.parseInt must hold decimal
	 * digits: 0, 2 to 5, 8, 9, 11 and 15.
	 */
	private static void addGeneral(String id, String name, String command, String warfare, String intellect, String politics, String skillA, String skillB, String price, String group, String faction, String range, String lord, String owner, String locked, String troops) {
		// The array always has exactly 16 slots, and every query reads them by constant position.
		// Adding a field therefore means widening this array and keeping every index used below
		// consistent with it.
		String[] values = new String[16];
		values[0] = id;
		values[1] = name;
		values[2] = command;
		values[3] = warfare;
		values[4] = intellect;
		values[5] = politics;
		values[6] = skillA;
		values[7] = skillB;
		values[8] = price;
		values[9] = group;
		values[10] = faction;
		values[11] = range;
		values[12] = lord;
		values[13] = owner;
		values[14] = locked;
		values[15] = troops;
		// Rows are appended rather than placed by their id text, so the id-to-index rule holds
		// only while loadGenerals passes ids in ascending order from 1 with no gaps.
		generals.addElement(values);
	}
	
	/**
	 * Rebuilds filteredGenerals from scratch in roster order. It keeps rows whose faction slot 10
	 * equals the literal for the chosen case and whose owner slot 13 is empty. A selectedFaction
	 * other than 1, 2 or 3 matches no case and leaves the list empty.
	 */
	public static void filterAvailableByKingdom(int selectedFaction) {
		int size = generals.size();
		// Clearing first makes repeated calls replace the list instead of accumulating rows. It
		// also drops anything an earlier addToFiltered appended.
		filteredGenerals.removeAllElements();
		String[] generalValues;
		
		switch (selectedFaction) {
		case 1:
			for (int i = 0; i < size; i++) {
				generalValues = (String[]) generals.elementAt(i);
				// The owner test excludes a general that already has an owner even when its
				// faction matches. The three cases differ only in the faction literal compared
				// against slot 10.
				if (generalValues[10].equals("孫權") && generalValues[13].equals("")) {
					filteredGenerals.addElement(generalValues);
				}
			}
			break;
		case 2:
			for (int i = 0; i < size; i++) {
				generalValues = (String[]) generals.elementAt(i);
				if (generalValues[10].equals("曹操") && generalValues[13].equals("")) {
					filteredGenerals.addElement(generalValues);
				}
			}
			break;
		case 3:
			for (int i = 0; i < size; i++) {
				generalValues = (String[]) generals.elementAt(i);
				if (generalValues[10].equals("劉備") && generalValues[13].equals("")) {
					filteredGenerals.addElement(generalValues);
				}
			}
			break;
		}
	}
	
	/**
	 * Returns a tier taken straight from the id, without reading the roster. Five ids give 1, the
	 * long list gives 2, and every other id gives 0. For example, getRank(84) is 1, getRank(193)
	 * is 2 and getRank(1) is 0.
	 */
	public static int getRank(int id) {
		int rank = 0;
		
		switch (id) {
		case 5:
		case 6:
		case 84:
		case 99:
		case 232:
			rank = 1;
			break;
		case 17:
		case 24:
		case 28:
		case 30:
		case 35:
		case 38:
		case 54:
		case 59:
		case 69:
		case 77:
		case 87:
		case 88:
		case 98:
		case 100:
		case 103:
		case 111:
		case 116:
		case 130:
		case 135:
		case 136:
		case 138:
		case 141:
		case 143:
		case 145:
		case 147:
		case 151:
		case 153:
		case 154:
		case 157:
		case 164:
		case 169:
		case 175:
		case 183:
		case 189:
		case 193:
		case 197:
		case 198:
		case 204:
		case 206:
		case 207:
		case 208:
		case 213:
		case 217:
		case 222:
		case 228:
			rank = 2;
			break;
		default:
			// The default also covers zero, negative ids and ids past the end of the roster,
			// because no bounds check happens before the switch.
			rank = 0;
		}
		
		return rank;
	}
	
	/**
	 * Counts the same rows that filterAvailableByKingdom would keep, but takes the faction string
	 * directly and leaves filteredGenerals untouched. A name that no row carries gives 0.
	 */
	public static int countAvailable(String name) {
		int count = 0;
		String[] generalValues;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			if (generalValues[10].equals(name) && generalValues[13].equals("")) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * All the setters share this shape: an id outside 1..generals.size() is ignored without any
	 * signal, and an in-range id overwrites one slot of the shared row in place. Slot 10 is the
	 * text that the faction scans compare with equals, so the new name must match those literals
	 * exactly to be found.
	 */
	public static void setFaction(int id, String name) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[10] = name;
	}
	
	/**
	 * The value is stored unparsed and read back by getCommand through Integer.parseInt, so
	 * anything other than a decimal digit string makes that later call throw
	 * NumberFormatException.
	 */
	public static void setCommand(int id, String command) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[2] = command;
	}
	
	/**
	 * Slot 15 is parsed by getTroopCount, so only a decimal digit string keeps that getter
	 * working. Every loaded row starts at "1".
	 */
	public static void setTroopCount(int id, String troops) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[15] = troops;
	}
	
	/**
	 * Parsed later by getWarfare, so the same digit-string rule applies as for setCommand.
	 */
	public static void setWarfare(int id, String warfare) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[3] = warfare;
	}
	
	/**
	 * Parsed later by getIntellect, so the value must be a decimal digit string.
	 */
	public static void setIntellect(int id, String intellect) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[4] = intellect;
	}
	
	/**
	 * Parsed later by getPolitics, so the value must be a decimal digit string.
	 */
	public static void setPolitics(int id, String politics) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[5] = politics;
	}
	
	/**
	 * The skill slots are never parsed: getSkillA and getSkillB return whatever string was stored
	 * here.
	 */
	public static void setSkillA(int id, String skill) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[6] = skill;
	}
	
	public static void setSkillB(int id, String skill) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[7] = skill;
	}
	
	/**
	 * getPrice parses this slot, so a non-numeric price makes that getter throw instead of
	 * returning 0.
	 */
	public static void setPrice(int id, String price) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[8] = price;
	}
	
	/**
	 * Slot 9 is compared as text in some scans (String.valueOf(id).equals) and as a number in
	 * others (Integer.parseInt). A value such as "07" would match group 7 in getUnownedNonLordIds,
	 * reassignGeneral and countUnlockedByGroup, but not in the text-based group scans.
	 */
	public static void setGroup(int id, String group) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[9] = group;
	}
	
	/**
	 * Slot 11 feeds getTroopLimit through getRange, so it must remain a decimal string. Its value
	 * selects the 5000-step limit tier.
	 */
	public static void setRange(int id, String range) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[11] = range;
	}
	
	/**
	 * The scans compare slot 12 against "是" and "否". getUnownedNonLordIds only tests for "是", so
	 * there any other value counts as non-lord. getUnlockedIdsByGroup, getAvailableIdsByGroup,
	 * getIdsByGroup and countUnlockedByGroup require exactly "否", so any other value drops the row
	 * from them.
	 */
	public static void setLord(int id, String lord) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[12] = lord;
	}
	
	/**
	 * An empty string marks a general as unowned in every scan here, and any non-empty value
	 * removes it from the available lists. getOwnedByPlayer matches this slot against a faction
	 * literal, and reassignGeneral matches it against CityInfo.getKingName.
	 */
	public static void setOwner(int id, String owner) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[13] = owner;
	}
	
	/**
	 * A general passes the unlocked filters only while slot 14 equals "否". Any other string hides
	 * it from getUnlockedIdsByGroup, getUnlockedFilteredIds, getSelectableByPlayer and
	 * getAvailableIdsByGroup.
	 */
	public static void setLocked(int id, String locked) {
		if (id < 1 || id > generals.size()) {
			return;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		generalValues[14] = locked;
	}
	
	/**
	 * The string getters return null for an out-of-range id. The numeric getters return 0 instead,
	 * which a caller cannot tell apart from a stored "0".
	 */
	public static String getName(int id) {
		if (id < 1 || id > generals.size()) {
			return null;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return generalValues[1];
	}
	
	/**
	 * The bounds check only guards the index; a slot holding non-digits still throws
	 * NumberFormatException from the parse.
	 */
	public static int getCommand(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[2]);
	}
	
	/**
	 * Same shape as getCommand: 0 for an out-of-range id, otherwise slot 3 parsed.
	 */
	public static int getWarfare(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[3]);
	}
	
	/**
	 * Returns slot 4 parsed, or 0 when the id is outside 1..generals.size().
	 */
	public static int getIntellect(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[4]);
	}
	
	/**
	 * Returns slot 5 parsed, or 0 when the id is outside 1..generals.size().
	 */
	public static int getPolitics(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[5]);
	}
	
	public static String getSkillA(int id) {
		if (id < 1 || id > generals.size()) {
			return null;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return generalValues[6];
	}
	
	public static String getSkillB(int id) {
		if (id < 1 || id > generals.size()) {
			return null;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return generalValues[7];
	}
	
	/**
	 * Worked example: id 81 stores "98" in slot 8, so getPrice(81) returns 98, while getPrice(0)
	 * returns 0 from the bounds check.
	 */
	public static int getPrice(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[8]);
	}
	
	/**
	 * Every loaded row holds "1" here until setRange changes it, so getRange returns 1 for any
	 * valid id at start.
	 */
	public static int getRange(int id) {
		if (id < 1 || id > generals.size()) {
			return 0;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[11]);
	}
	
	/**
	 * Returns the faction text as stored, which is the empty string for rows loaded without a
	 * faction.
	 */
	public static String getFaction(int id) {
		if (id < 1 || id > generals.size()) {
			return null;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return generalValues[10];
	}
	
	/**
	 * An empty string here means unowned, while null means the id was out of range.
	 */
	public static String getOwner(int id) {
		if (id < 1 || id > generals.size()) {
			return null;
		}
		
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return generalValues[13];
	}
	
	/**
	 * Lists ids in the current filteredGenerals order, which is roster order after
	 * filterAvailableByKingdom plus anything addToFiltered appended. An empty list gives a
	 * zero-length array.
	 */
	public static String[] getFilteredIds() {
		String[] result = new String[filteredGenerals.size()];
		String[] generalValues;
		
		for (int i = 0; i < filteredGenerals.size(); i++) {
			generalValues = (String[]) filteredGenerals.elementAt(i);
			result[i] = generalValues[0];
		}
		
		return result;
	}
	
	/**
	 * Makes two passes over the roster. The first counts rows whose slot 10 equals name so the
	 * array can be sized exactly, and the second fills it in roster order. Owner and lock state
	 * are ignored.
	 */
	public static String[] getIdsByFaction(String name) {
		String[] resultIDs = null;
		String[] generalValues;
		int count = 0;
		int index = 0;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			if (generalValues[10].equals(name)) {
				count++;
			}
		}
		
		// Unlike most queries in this class, no match yields null rather than an empty array, so
		// callers must test for null before reading the length.
		if (count == 0) {
			resultIDs = null;
		} else {
			resultIDs = new String[count];
			for (int i = 0; i < generals.size(); i++) {
				generalValues = (String[]) generals.elementAt(i);
				if (generalValues[10].equals(name)) {
					resultIDs[index] = generalValues[0];
					index++;
				}
			}
		}
		
		return resultIDs;
	}
	
	/**
	 * Scans filteredGenerals with a text compare on slot 9. Each match is written at its own
	 * position i, leaving null gaps, then the gaps are squeezed out in two passes. Example:
	 * filtered groups "4","1","4" with id 4 give [a, null, c], a count of 2, and a result of [a,
	 * c].
	 */
	public static String[] getFilteredIdsByGroup(int id) {
		String[] resultItems = new String[filteredGenerals.size()];
		String[] generalValues;
		int index = 0;
		
		for (int i = 0; i < filteredGenerals.size(); i++) {
			generalValues = (String[]) filteredGenerals.elementAt(i);
			if (generalValues[9].equals(String.valueOf(id))) {
				resultItems[i] = generalValues[0];
			}
		}
		
		// Counting non-null slots first lets the result array be allocated at its exact size
		// before copying.
		int count = 0;
		int size = resultItems.length;
		for (int i = 0; i < size; i++) {
			if (resultItems[i] != null) {
				count++;
			}
		}
		
		String[] result = new String[count];
		for (int i = 0; i < size; i++) {
			if (resultItems[i] != null) {
				result[index] = resultItems[i];
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps filtered rows in group groupId whose lord slot 12 and lock slot 14 both equal "否". The
	 * scratch array is as long as filteredGenerals, so it can hold every possible match. The
	 * method returns a zero-length array when the list is empty or nothing matches.
	 */
	public static String[] getUnlockedIdsByGroup(int groupId) {
		String[] result = new String[0];
		
		if (filteredGenerals.size() == 0) {
			return result;
		}
		
		String[] allIds = new String[filteredGenerals.size()];
		int count = 0;
		
		String id = String.valueOf(groupId);
		String[] generalValues;
		
		for (int i = 0; i < filteredGenerals.size(); i++) {
			generalValues = (String[]) filteredGenerals.elementAt(i);
			if (generalValues[9].equals(id) && generalValues[12].equals("否") && generalValues[14].equals("否")) {
				allIds[count] = generalValues[0];
				count++;
			}
		}
		
		// When count is 0, result keeps its zero-length initial value instead of becoming null.
		if (count > 0) {
			result = new String[count];
			System.arraycopy(allIds, 0, result, 0, count);
		}
		
		return result;
	}
	
	/**
	 * Appends the roster row for id unless filteredGenerals already holds a row with that id text,
	 * so repeated calls add it once. Only the lower bound is checked, so callers must pass an id
	 * no greater than generals.size(); otherwise elementAt throws ArrayIndexOutOfBoundsException.
	 */
	public static void addToFiltered(int id) {
		if (id <= 0) {
			return;
		}
		
		String idToAdd = String.valueOf(id);
		String[] generalValues;
		
		for (int i = 0; i < filteredGenerals.size(); i++) {
			generalValues = (String[]) filteredGenerals.elementAt(i);
			// Duplicates are detected by comparing slot 0 with String.valueOf(id). This matches
			// because the loaded ids are plain decimal text without leading zeros.
			if (generalValues[0].equals(idToAdd)) {
				return;
			}
		}
		
		// The row array itself is shared, so later setter calls change what filteredGenerals holds
		// as well.
		generalValues = (String[]) generals.elementAt(id - 1);
		filteredGenerals.addElement(generalValues);
	}
	
	/**
	 * Makes two passes over the roster for rows whose parsed slot 9 equals id, whose owner is
	 * empty and whose slot 12 is not "是". It returns null both for an empty roster and for no
	 * matches.
	 */
	public static String[] getUnownedNonLordIds(int id) {
		String[] result = null;
		int count = 0;
		
		if (generals.size() == 0) {
			return result;
		}
		
		String[] generalValues;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			// Parsing slot 9 makes this a numeric compare, and a non-numeric group string throws
			// NumberFormatException here.
			int group = Integer.parseInt(generalValues[9]);
			boolean unowned = generalValues[13].equals("");
			boolean lord = generalValues[12].equals("是");
			if (group == id && unowned && !lord) {
				count++;
			}
		}
		
		if (count == 0) {
			return result;
		}
		
		result = new String[count];
		int index = 0;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			int group = Integer.parseInt(generalValues[9]);
			boolean unowned = generalValues[13].equals("");
			boolean lord = generalValues[12].equals("是");
			if (group == id && unowned && !lord) {
				result[index] = generalValues[0];
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * Filters filteredGenerals by group text and lock slot 14 equal to "否", ignoring the lord flag
	 * and the owner. Matches go into a 100-slot scratch array and are then copied into an
	 * exact-size result.
	 */
	public static String[] getUnlockedFilteredIds(int id) {
		String[] tempResult = new String[100];
		String[] result = new String[0];
		int count = 0;
		
		// An empty filtered list returns the zero-length array before the group id is even
		// converted.
		if (filteredGenerals.size() == 0) {
			return result;
		}
		
		String idToFind = String.valueOf(id);
		String[] generalValues;
		
		for (int i = 0; i < filteredGenerals.size(); i++) {
			generalValues = (String[]) filteredGenerals.elementAt(i);
			if (generalValues[9].equals(idToFind) && generalValues[14].equals("否")) {
				tempResult[count] = generalValues[0];
				count++;
			}
		}
		
		result = new String[count];
		System.arraycopy(tempResult, 0, result, 0, count);
		return result;
	}
	
	/**
	 * Scans the whole roster for rows whose owner slot 13, not faction slot 10, equals the literal
	 * chosen by SelectScene.selectedFaction. The result therefore follows setOwner rather than
	 * setFaction. Any other faction value leaves every slot null and yields a zero-length array.
	 */
	public static String[] getOwnedByPlayer() {
		String[] tempResult = new String[generals.size()];
		String[] generalValues;
		
		if (!generals.isEmpty()) {
			for (int i = 0; i < generals.size(); i++) {
				generalValues = (String[]) generals.elementAt(i);
				// The switch is evaluated once per row, and each case writes at index i so the
				// later compaction can squeeze out the rows that did not match.
				switch (SelectScene.selectedFaction) {
				case 1:
					if (generalValues[13].equals("孫權")) {
						tempResult[i] = generalValues[0];
					}
					break;
				case 2:
					if (generalValues[13].equals("曹操")) {
						tempResult[i] = generalValues[0];
					}
					break;
				case 3:
					if (generalValues[13].equals("劉備")) {
						tempResult[i] = generalValues[0];
					}
					break;
				}
			}
		}
		
		// This compaction repeats getFilteredIdsByGroup's pattern: count the non-null slots,
		// allocate exactly that many, and copy in order.
		int count = 0;
		int size = tempResult.length;
		for (int i = 0; i < size; i++) {
			if (tempResult[i] != null) {
				count++;
			}
		}
		
		String[] result = new String[count];
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (tempResult[i] != null) {
				result[index] = tempResult[i];
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * Applies three tests to each filteredGenerals row: faction slot 10 equals the literal for
	 * SelectScene.selectedFaction, lock slot 14 is "否", and owner slot 13 is empty. Rows added by
	 * addToFiltered appear only if they pass all three.
	 */
	public static String[] getSelectableByPlayer() {
		String[] tempResult = new String[filteredGenerals.size()];
		String[] generalValues;
		
		if (!filteredGenerals.isEmpty()) {
			// The loop runs over tempResult.length, which was taken from filteredGenerals.size()
			// above, so both lists are walked in step.
			for (int i = 0; i < tempResult.length; i++) {
				generalValues = (String[]) filteredGenerals.elementAt(i);
				switch (SelectScene.selectedFaction) {
				case 1:
					if (generalValues[10].equals("孫權") && generalValues[14].equals("否") && generalValues[13].equals("")) {
						tempResult[i] = generalValues[0];
					}
					break;
				case 2:
					if (generalValues[10].equals("曹操") && generalValues[14].equals("否") && generalValues[13].equals("")) {
						tempResult[i] = generalValues[0];
					}
					break;
				case 3:
					if (generalValues[10].equals("劉備") && generalValues[14].equals("否") && generalValues[13].equals("")) {
						tempResult[i] = generalValues[0];
					}
					break;
				}
			}
		}
		
		int count = 0;
		int size = tempResult.length;
		for (int i = 0; i < size; i++) {
			if (tempResult[i] != null) {
				count++;
			}
		}
		
		String[] result = new String[count];
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (tempResult[i] != null) {
				result[index] = tempResult[i];
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * Maps the range level to a limit in pairs: levels 1 and 2 give 5000, levels 3 and 4 give
	 * 10000, and each later pair adds 5000. Levels 99 and 100 match on the last pass and give
	 * 250000. Level 0, negative levels and levels above 100 never match and fall through with
	 * 255000. An out-of-range id also lands there, because getRange returns 0.
	 */
	public final int getTroopLimit(int id) {
		int level = getRange(id);
		int limit = 5000;
		int lowLevel = 1;
		int highLevel = 2;
		
		// Fifty passes cover levels 1 to 100, two levels per pass. Each pass that misses raises
		// the limit by 5000 before the next pair is tested.
		for (int i = 0; i < 50; i++) {
			if (level == lowLevel || level == highLevel) {
				return limit;
			}
			
			limit += 5000;
			lowLevel += 2;
			highLevel += 2;
		}
		
		return limit;
	}
	
	/**
	 * Unlike the other getters, this has no bounds check, so id must lie in 1..generals.size().
	 * Every loaded row parses to 1 until setTroopCount stores another digit string.
	 */
	public static int getTroopCount(int id) {
		String[] generalValues = (String[]) generals.elementAt(id - 1);
		return Integer.parseInt(generalValues[15]);
	}
	
	/**
	 * Uses id both as a group value in slot 9 and as the key passed to CityInfo. Every general in
	 * group id whose owner equals CityInfo.getKingName(id) is moved to one other id from that
	 * king's list. All of the moved generals go to the same randomly chosen target.
	 */
	public static void reassignGeneral(int id) {
		String countryName = CityInfo.getKingName(id);
		int[] ids = null;
		int count = 0;
		String[] generalValues;
		
		// The first pass only counts, so the int array below can be sized exactly before the
		// second pass fills it with parsed ids.
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			if (generalValues[13].equals(countryName) && Integer.parseInt(generalValues[9]) == id) {
				count++;
			}
		}
		
		if (count == 0) {
			ids = null;
		} else {
			ids = new int[count];
			int index = 0;
			for (int j = 0; j < generals.size(); j++) {
				generalValues = (String[]) generals.elementAt(j);
				if (generalValues[13].equals(countryName) && Integer.parseInt(generalValues[9]) == id) {
					ids[index] = Integer.parseInt(generalValues[0]);
					index++;
				}
			}
		}
		
		// Returns before CityInfo.getCityIdsByKing is consulted when no general matched.
		if (ids == null || ids.length == 0) {
			return;
		}
		
		// Repeats the lookup from the top of the method with the same id to get the king's name
		// for the city list.
		countryName = CityInfo.getKingName(id);
		String[] cityList = CityInfo.getCityIdsByKing(countryName);
		// The random pick is used as an index into cityList. Example: cityList ["3","7","9"] with
		// id 3 and pick 0 hits the source, so the index becomes 1 and the target is "7". A pick of
		// 2 that hits the source steps back to 1.
		int newCityIndex = GameUi.randomInt(0, cityList.length - 1);
		
		// If the pick is the source city itself, it steps to a neighbouring index instead. A king
		// with no other city keeps the generals where they are.
		if (Integer.parseInt(cityList[newCityIndex]) == id) {
			if (cityList.length == 1) {
				return;
			}
			newCityIndex = newCityIndex != 0 ? newCityIndex - 1 : newCityIndex + 1;
		}
		
		// The target stays in text form as taken from the list and is written into slot 9 by
		// setGroup, so the text-based group scans see it exactly as CityInfo supplied it.
		String newBelongTo = cityList[newCityIndex];
		
		for (int i = 0; i < ids.length; i++) {
			setGroup(ids[i], newBelongTo);
		}
	}
	
	/**
	 * Ids of generals in the given group whose slot 12 is "是", sized exactly on return.
	 */
	public static String[] getLordIdsByGroup(int group) {
		// Matches are gathered into a 40-slot scratch array and then copied into an array of
		// exactly count entries.
		String[] result = new String[40];
		String[] generalValues;
		int count = 0;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			String groupStr = String.valueOf(group);
			if (generalValues[12].equals("是") && generalValues[9].equals(groupStr)) {
				result[count] = generalValues[0];
				count++;
			}
		}
		
		String[] resultArray = new String[count];
		System.arraycopy(result, 0, resultArray, 0, count);
		return resultArray;
	}
	
	/**
	 * Maps a general's id to an image resource path. An id outside 0..generals.size()-1 gets the
	 * first path. paths[p] pairs with indices[p], and the search starts at p = 1, so entry 0
	 * serves only as the fallback. Example: 132 equals indices[6], so the result is paths[6],
	 * while id 1 is not listed and gets paths[0].
	 */
	public static final String getPortraitPath(int id) {
		int size = generals.size();
		
		if (id < 0 || id >= size) {
			return "/icon/wujiang.png";
		}
		
		// Both arrays hold 29 entries and must stay aligned by position; a new portrait means
		// appending its path and its id at the same index in each.
		String[] paths = new String[] {"/icon/wujiang.png", "/icon/caoren.png", "/icon/ganning.png", "/icon/guanyu.png", "/icon/zhanghe.png", "/icon/zhaoyun.png", "/icon/caocao.png", "/icon/liubei.png", "/icon/sunquan.png", "/icon/daqiao.png", "/icon/xiaoqiao.png", "/icon/machao.png", "/icon/menghuo.png", "/icon/huatuo.png", "/icon/sunshangxian.png", "/icon/xiahoudun.png",
			"/icon/xuzhu.png", "/icon/zhangfei.png", "/icon/zhugeliang.png", "/icon/zhurongfuren.png", "/icon/zhangliao.png", "/icon/chengpu.png", "/icon/yanyan.png", "/icon/yanxing.png", "/icon/yanliang.png", "/icon/caopi.png", "/icon/simayi.png", "/icon/jiangwei.png", "/icon/xuhuang.png"};
		int[] indices = new int[] {0, 123, 32, 230, 113, 186, 132, 193, 93, 5, 6, 106, 68, 157, 84, 81, 137, 114, 206, 99, 120, 156, 235, 234, 224, 124, 29, 73, 94};
		// The loop bound comes from indices, so a paths array shorter than indices would throw
		// ArrayIndexOutOfBoundsException on a late match.
		int count = indices.length;
		
		for (int p = 1; p < count; p++) {
			if (id == indices[p]) {
				return paths[p];
			}
		}
		
		// Many ids share this fallback path, which lets drawPortrait reuse one cached image across
		// all of them without reloading.
		return paths[0];
	}
	
	/**
	 * Keeps roster rows whose slot 9 text equals id, whose slot 12 and slot 14 are "否", and whose
	 * owner is empty. It collects the row references in a Vector first so the int array can be
	 * sized, then parses slot 0 of each. No match gives a zero-length array.
	 */
	public static int[] getAvailableIdsByGroup(int id) {
		Vector result = new Vector();
		String[] generalValues;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			String idStr = String.valueOf(id);
			if (generalValues[9].equals(idStr) && generalValues[12].equals("否") && generalValues[13].equals("") && generalValues[14].equals("否")) {
				result.addElement(generalValues);
			}
		}
		
		int[] resultIDs = new int[result.size()];
		for (int i = 0; i < resultIDs.length; i++) {
			generalValues = (String[]) result.elementAt(i);
			resultIDs[i] = Integer.parseInt(generalValues[0]);
		}
		
		return resultIDs;
	}
	
	/**
	 * Returns a fixed id for countries 1 to 3 and 0 for anything else. In the loaded data, the row
	 * for each of these three ids holds the same string in its name slot 1 and its faction slot
	 * 10.
	 */
	public static int getLeaderId(int country) {
		int leaderId = 0;
		
		switch (country) {
		case 1:
			leaderId = 93;
			break;
		case 2:
			leaderId = 132;
			break;
		case 3:
			leaderId = 193;
			break;
		}
		
		return leaderId;
	}
	
	/**
	 * Keeps rows in group id, by text compare, whose slot 12 is "否", regardless of owner or lock.
	 * Like getAvailableIdsByGroup, it returns parsed ids and a zero-length array when none match.
	 */
	public static int[] getIdsByGroup(int id) {
		Vector result = new Vector();
		String[] generalValues;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			String idStr = String.valueOf(id);
			if (generalValues[9].equals(idStr) && generalValues[12].equals("否")) {
				result.addElement(generalValues);
			}
		}
		
		int[] resultIDs = new int[result.size()];
		for (int i = 0; i < resultIDs.length; i++) {
			generalValues = (String[]) result.elementAt(i);
			resultIDs[i] = Integer.parseInt(generalValues[0]);
		}
		
		return resultIDs;
	}
	
	/**
	 * Counts rows whose parsed group equals id, whose slot 12 is "否" and whose owner is empty.
	 * Lock slot 14 is not tested, so locked generals are counted too.
	 */
	public static int countUnlockedByGroup(int id) {
		String[] generalValues;
		int count = 0;
		
		for (int i = 0; i < generals.size(); i++) {
			generalValues = (String[]) generals.elementAt(i);
			if (Integer.parseInt(generalValues[9]) == id && generalValues[12].equals("否") && generalValues[13].equals("")) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Converts the id to a path and loads it. If Image.createImage throws IOException, the stack
	 * trace is printed and null is returned, so callers receive null instead of an exception.
	 */
	private static Image loadPortrait(int generalId) {
		Image image = null;
		String path = getPortraitPath(generalId);
		
		if (path == null) {
			return null;
		}
		
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return image;
	}
	
	/**
	 * Draws at (x, y) with anchor 0. The image is reloaded only when the requested path differs
	 * from portraitPath, and the path is recorded right after loading so the next call with any id
	 * sharing that path skips the load.
	 */
	public final void drawPortrait(Graphics g, int generalId, int x, int y, int width) {
		String path = getPortraitPath(generalId);
		
		if (portraitPath.equals(path)) {
			g.drawImage(portraitImage, x, y, 0);
		} else {
			portraitImage = loadPortrait(generalId);
			portraitPath = path;
			g.drawImage(portraitImage, x, y, 0);
		}
	}
	
	/**
	 * Keeps its own cache pair, separate from drawPortrait, so alternating plain and mirrored
	 * draws of different generals do not evict each other's images. The region passed is the whole
	 * image, taken from getWidth and getHeight.
	 */
	public final void drawMirroredPortrait(Graphics g, int generalId, int x, int y) {
		String path = getPortraitPath(generalId);
		
		// TRANS_MIRROR draws the whole image flipped horizontally.
		// Anchor 0 is treated as top-left.
		if (mirroredPath.equals(path)) {
			g.drawRegion(mirroredImage, 0, 0, mirroredImage.getWidth(), mirroredImage.getHeight(), Sprite.TRANS_MIRROR, x, y, 0);
		} else {
			mirroredImage = loadPortrait(generalId);
			mirroredPath = path;
			g.drawRegion(mirroredImage, 0, 0, mirroredImage.getWidth(), mirroredImage.getHeight(), Sprite.TRANS_MIRROR, x, y, 0);
		}
	}
}
