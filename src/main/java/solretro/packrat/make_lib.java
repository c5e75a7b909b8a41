/*
 * Registers 47 Scheme-level names in the interpreter's eval environment, and wires each one to a
 * variable in the packrat or json classes or to a small local list-append routine. Module
 * initialization runs once: it initializes library modules, reads the name symbols from a
 * space-separated string, initializes packrat and json, and then binds each symbol. Most bindings
 * are primop references that share this class and differ only by the inherited index field. For
 * index 1 to 44, funcall0 reads the matching static variable and funcall1 overwrites it. Index 0
 * is the two-argument append, reached through funcall2 or apply.
 */
package solretro.packrat;

import solretro.bbool;
import solretro.foreign;
import solretro.input_port;
import solretro.nil;
import solretro.pair;
import solretro.procedure;
import solretro.runtime.Eval.evenv;
import solretro.runtime.Ieee.pairlist;
import solretro.runtime.Ieee.port;
import solretro.runtime.Ieee.string;
import solretro.runtime.Llib.error;
import solretro.runtime.Read.reader;
import solretro.symbol;
import solretro.unspecified;

import java.io.Serializable;

/**
 * Each instance acts as a different procedure depending on its index. Index 0 is append and
 * indices 1 to 44 each give get or set access to one variable, so a new case must be added to both
 * switches and to evalInit.
 */
public class make_lib extends procedure implements Serializable {
	public static String __the_module_name__ = "__packrat_makelib";

	// Constant table - access via constants[i].
	private static Object[] constants = new Object[47];
	/**
	 * Starts out null, so the first call to module initialization proceeds. It is then set to
	 * bbool.faux, which makes every later call return at once.
	 */
	private static Object requireInitialized;
	/**
	 * The single shared procedure for append, with index 0 and arity 2, built in the static block
	 * and bound to the append-21010 symbol in evalInit.
	 */
	private static procedure appendEnv;
	/**
	 * Procedure name given to the type error when append's first argument is neither a pair nor
	 * nil.
	 */
	private static byte[] appendProcName;
	/**
	 * Expected-type text for that same type error.
	 */
	private static byte[] pairNilName;
	/**
	 * Passed as the caller name to every module initialization call made from here.
	 */
	private static byte[] moduleName;
	/**
	 * Holds the 47 names as Scheme source text, and cnstInit reads it back into symbols. The count
	 * and order must match the constants array, the read loop and the indices in evalInit.
	 */
	private static byte[] exportedNames;

	/**
	 * Reads the variable chosen by index. Indices 1 to 44 here must stay in step with the
	 * identical list in funcall1.
	 */
	public Object funcall0() {
		switch (index) {
		case 1:
			return packrat.BgL_parsezd2positionzf3z21;
		case 2:
			return packrat.BgL_packratzd2checkzd2;
		case 3:
			return packrat.BgL_parsezd2errorzd2emptyzf3zf3;
		case 4:
			return packrat.BgL_parsezd2resultszf3z21;
		case 5:
			return packrat.BgL_prependzd2semanticzd2valuez00;
		case 6:
			return packrat.BgL_parsezd2errorzd2expectedz00;
		case 7:
			return packrat.BgL_resultszd2ze3resultz31;
		case 8:
			return packrat.BgL_parsezd2resultzf3z21;
		case 9:
			return json.BgL_jsonzd2readzd2;
		case 10:
			return packrat.BgL_parsezd2errorzd2positionz00;
		case 11:
			return packrat.BgL_makezd2errorzd2expectedz00;
		case 12:
			return packrat.BgL_parsezd2resultzd2nextz00;
		case 13:
			return packrat.BgL_makezd2expectedzd2resultz00;
		case 14:
			return packrat.BgL_makezd2errorzd2messagez00;
		case 15:
			return packrat.BgL_parsezd2positionzd2filez00;
		case 16:
			return packrat.BgL_parsezd2positionzd2ze3stringze3;
		case 17:
			return packrat.BgL_parsezd2errorzf3z21;
		case 18:
			return packrat.BgL_parsezd2resultszd2basez00;
		case 19:
			return packrat.BgL_prependzd2basezd2;
		case 20:
			return json.BgL_jsonzd2hashtablezd2ze3vectorze3;
		case 21:
			return packrat.BgL_makezd2resultzd2;
		case 22:
			return packrat.BgL_parsezd2positionzd2columnz00;
		case 23:
			return packrat.BgL_makezd2messagezd2resultz00;
		case 24:
			return packrat.BgL_makezd2parsezd2positionz00;
		case 25:
			return packrat.BgL_packratzd2unlesszd2;
		case 26:
			return packrat.BgL_packratzd2orzd2;
		case 27:
			return packrat.BgL_parsezd2positionzd2linez00;
		case 28:
			return packrat.BgL_parsezd2resultszd2tokenzd2valuezd2;
		case 29:
			return packrat.BgL_parsezd2resultzd2successfulzf3zf3;
		case 30:
			return packrat.BgL_packratzd2checkzd2basez00;
		case 31:
			return packrat.BgL_parsezd2errorzd2messagesz00;
		case 32:
			return packrat.BgL_parsezd2resultzd2semanticzd2valuezd2;
		case 33:
			return packrat.BgL_basezd2generatorzd2ze3resultsze3;
		case 34:
			return packrat.BgL_parsezd2resultszd2nextz00;
		case 35:
			return packrat.BgL_parsezd2resultszd2tokenzd2kindzd2;
		case 36:
			return packrat.BgL_mergezd2resultzd2errorsz00;
		case 37:
			return packrat.BgL_parsezd2resultzd2errorz00;
		case 38:
			return json.BgL_jsonzd2vectorzd2ze3hashtableze3;
		case 39:
			return packrat.BgL_topzd2parsezd2positionz00;
		case 40:
			return packrat.BgL_parsezd2resultszd2positionz00;
		case 41:
			return json.BgL_jsonzd2writezd2;
		case 42:
			return packrat.BgL_updatezd2parsezd2positionz00;
		case 43:
			return packrat.BgL_mergezd2parsezd2errorsz00;
		case 44:
			return packrat.BgL_parsezd2positionze3zf3zc2;
		// Index 0 and any index not listed go to the inherited procedure behaviour.
		default:
			return super.funcall0();
		}
	}

	/**
	 * Stores a1 into the variable chosen by index and returns this procedure object, not the
	 * stored value. Case numbers must match funcall0 so that a read and a write of the same name
	 * touch the same variable.
	 */
	public Object funcall1(final Object a1) {
		switch (index) {
		case 1:
			packrat.BgL_parsezd2positionzf3z21 = a1;
			return this;
		case 2:
			packrat.BgL_packratzd2checkzd2 = a1;
			return this;
		case 3:
			packrat.BgL_parsezd2errorzd2emptyzf3zf3 = a1;
			return this;
		case 4:
			packrat.BgL_parsezd2resultszf3z21 = a1;
			return this;
		case 5:
			packrat.BgL_prependzd2semanticzd2valuez00 = a1;
			return this;
		case 6:
			packrat.BgL_parsezd2errorzd2expectedz00 = a1;
			return this;
		case 7:
			packrat.BgL_resultszd2ze3resultz31 = a1;
			return this;
		case 8:
			packrat.BgL_parsezd2resultzf3z21 = a1;
			return this;
		case 9:
			json.BgL_jsonzd2readzd2 = a1;
			return this;
		case 10:
			packrat.BgL_parsezd2errorzd2positionz00 = a1;
			return this;
		case 11:
			packrat.BgL_makezd2errorzd2expectedz00 = a1;
			return this;
		case 12:
			packrat.BgL_parsezd2resultzd2nextz00 = a1;
			return this;
		case 13:
			packrat.BgL_makezd2expectedzd2resultz00 = a1;
			return this;
		case 14:
			packrat.BgL_makezd2errorzd2messagez00 = a1;
			return this;
		case 15:
			packrat.BgL_parsezd2positionzd2filez00 = a1;
			return this;
		case 16:
			packrat.BgL_parsezd2positionzd2ze3stringze3 = a1;
			return this;
		case 17:
			packrat.BgL_parsezd2errorzf3z21 = a1;
			return this;
		case 18:
			packrat.BgL_parsezd2resultszd2basez00 = a1;
			return this;
		case 19:
			packrat.BgL_prependzd2basezd2 = a1;
			return this;
		case 20:
			json.BgL_jsonzd2hashtablezd2ze3vectorze3 = a1;
			return this;
		case 21:
			packrat.BgL_makezd2resultzd2 = a1;
			return this;
		case 22:
			packrat.BgL_parsezd2positionzd2columnz00 = a1;
			return this;
		case 23:
			packrat.BgL_makezd2messagezd2resultz00 = a1;
			return this;
		case 24:
			packrat.BgL_makezd2parsezd2positionz00 = a1;
			return this;
		case 25:
			packrat.BgL_packratzd2unlesszd2 = a1;
			return this;
		case 26:
			packrat.BgL_packratzd2orzd2 = a1;
			return this;
		case 27:
			packrat.BgL_parsezd2positionzd2linez00 = a1;
			return this;
		case 28:
			packrat.BgL_parsezd2resultszd2tokenzd2valuezd2 = a1;
			return this;
		case 29:
			packrat.BgL_parsezd2resultzd2successfulzf3zf3 = a1;
			return this;
		case 30:
			packrat.BgL_packratzd2checkzd2basez00 = a1;
			return this;
		case 31:
			packrat.BgL_parsezd2errorzd2messagesz00 = a1;
			return this;
		case 32:
			packrat.BgL_parsezd2resultzd2semanticzd2valuezd2 = a1;
			return this;
		case 33:
			packrat.BgL_basezd2generatorzd2ze3resultsze3 = a1;
			return this;
		case 34:
			packrat.BgL_parsezd2resultszd2nextz00 = a1;
			return this;
		case 35:
			packrat.BgL_parsezd2resultszd2tokenzd2kindzd2 = a1;
			return this;
		case 36:
			packrat.BgL_mergezd2resultzd2errorsz00 = a1;
			return this;
		case 37:
			packrat.BgL_parsezd2resultzd2errorz00 = a1;
			return this;
		case 38:
			json.BgL_jsonzd2vectorzd2ze3hashtableze3 = a1;
			return this;
		case 39:
			packrat.BgL_topzd2parsezd2positionz00 = a1;
			return this;
		case 40:
			packrat.BgL_parsezd2resultszd2positionz00 = a1;
			return this;
		case 41:
			json.BgL_jsonzd2writezd2 = a1;
			return this;
		case 42:
			packrat.BgL_updatezd2parsezd2positionz00 = a1;
			return this;
		case 43:
			packrat.BgL_mergezd2parsezd2errorsz00 = a1;
			return this;
		case 44:
			packrat.BgL_parsezd2positionze3zf3zc2 = a1;
			return this;
		default:
			return super.funcall1(a1);
		}
	}

	/**
	 * Two-argument call path. Only index 0, the append procedure, handles it; other indices defer
	 * to super.
	 */
	public Object funcall2(final Object a1, final Object a2) {
		switch (index) {
		case 0:
			return BgL_z62appendzd221010zb0(this, a1, a2);
		default:
			return super.funcall2(a1, a2);
		}
	}

	/**
	 * Apply path for a list of arguments. For index 0 it takes the first and second elements of
	 * the list and leaves any later ones unread.
	 */
	public Object apply(final Object args) {
		switch (index) {
		case 0:
			final pair arglist = (pair) args;
			final Object l1 = arglist.car;
			final pair p = (pair) arglist.cdr;
			final Object l2 = p.car;

			return BgL_z62appendzd221010zb0(this, l1, l2);
		default:
			return super.apply(args);
		}
	}

	/**
	 * Entry point for dynamic loading. It runs module initialization with checksum 0 and no caller
	 * name.
	 */
	public static void solretro_dlopen_init() {
		BgL_modulezd2initializa7ationz75(0, null);
	}

	/**
	 * Runs the init steps once, in an order where each step relies on the ones before it. cnstInit
	 * needs the reader and port modules, and evalInit needs the symbols that cnstInit reads.
	 */
	public static Object BgL_modulezd2initializa7ationz75(final int checksum, final byte[] from) {
		if (requireInitialized == bbool.faux)
			return unspecified.unspecified;
		// The guard is set before any step runs, so a call that comes back into this method during
		// initialization returns at once instead of recursing.
		requireInitialized = bbool.faux;

		// Must come before cnstInit, because that step opens a string port and reads from it.
		libraryModulesInit();
		cnstInit();
		// Runs before evalInit, which reads procedures from json and binds names to packrat and
		// json variables.
		importedModulesInit();
		objectInit();
		genericInit();
		methodInit();
		// The result of module initialization is toplevelInit's result, which is unspecified.
		evalInit();
		return toplevelInit();
	}

	/**
	 * Initializes each runtime library module that this class calls, passing moduleName as the
	 * caller.
	 */
	private static Object libraryModulesInit() {
		error.BgL_modulezd2initializa7ationz75(0, moduleName);
		reader.BgL_modulezd2initializa7ationz75(0, moduleName);
		port.BgL_modulezd2initializa7ationz75(0, moduleName);
		evenv.BgL_modulezd2initializa7ationz75(0, moduleName);
		string.BgL_modulezd2initializa7ationz75(0, moduleName);
		pairlist.BgL_modulezd2initializa7ationz75(0, moduleName);
		return unspecified.unspecified;
	}

	/**
	 * Parses exportedNames into 47 symbols. Because the loop fills from the top down, the first
	 * name in the string lands in the highest slot.
	 */
	private static Object cnstInit() {
		// The port covers the whole byte string, from offset 0 to its length.
		final input_port inputPort = port.BgL_openzd2inputzd2stringz12z12(exportedNames,
				foreign.BINT(0),
				foreign.BINT(exportedNames.length));
		// Counts down from 46 to 0 inclusive, so exactly 47 reads are made, one per name. For
		// example, the first word "parse-position>?" goes to constants[46] and the last word
		// "parse-position?" goes to constants[0].
		int i = 46;
		do {
			constants[i] = reader.read(inputPort, bbool.faux);
			--i;
		} while (i != -1);
		return unspecified.unspecified;
	}

	private static Object toplevelInit() {
		return unspecified.unspecified;
	}

	private static Object objectInit() {
		return unspecified.unspecified;
	}

	private static Object genericInit() {
		return unspecified.unspecified;
	}

	private static Object methodInit() {
		return unspecified.unspecified;
	}

	/**
	 * The two numbers are the checksums passed to packrat's and json's own module initialization.
	 * The result of the json call is returned.
	 */
	private static Object importedModulesInit() {
		packrat.BgL_modulezd2initializa7ationz75(342213168, moduleName);
		return json.BgL_modulezd2initializa7ationz75(224114657, moduleName);
	}

	/**
	 * Binds each of the 47 symbols in the eval environment. 44 are primop references, each a fresh
	 * make_lib carrying an index from 1 to 44. The other 3 are plain primops: json's void and
	 * void? procedures and appendEnv. The index lags the constant slot after each plain primop.
	 * For example, constants[21] gets index 22, constants[23] gets index 23, and constants[31]
	 * gets index 29.
	 */
	private static Object evalInit() {
		{
			symbol currentSymbol;
			procedure currentProc;
			// constants[0] holds the last word of exportedNames, "parse-position?". It gets index
			// 1, which funcall0 and funcall1 map to the first variable in their switch.
			currentSymbol = (symbol)constants[0];
			currentProc = new make_lib();
			currentProc.index = 1;
			// A primop reference takes a procedure that serves reads through funcall0 and writes
			// through funcall1, not a procedure to be called as the value.
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[1];
			currentProc = new make_lib();
			currentProc.index = 2;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[2];
			currentProc = new make_lib();
			currentProc.index = 3;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[3];
			currentProc = new make_lib();
			currentProc.index = 4;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[4];
			currentProc = new make_lib();
			currentProc.index = 5;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[5];
			currentProc = new make_lib();
			currentProc.index = 6;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[6];
			currentProc = new make_lib();
			currentProc.index = 7;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[7];
			currentProc = new make_lib();
			currentProc.index = 8;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[8];
			currentProc = new make_lib();
			currentProc.index = 9;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[9];
			currentProc = new make_lib();
			currentProc.index = 10;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[10];
			currentProc = new make_lib();
			currentProc.index = 11;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[11];
			currentProc = new make_lib();
			currentProc.index = 12;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[12];
			currentProc = new make_lib();
			currentProc.index = 13;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[13];
			currentProc = new make_lib();
			currentProc.index = 14;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[14];
			currentProc = new make_lib();
			currentProc.index = 15;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[15];
			currentProc = new make_lib();
			currentProc.index = 16;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[16];
			currentProc = new make_lib();
			currentProc.index = 17;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[17];
			currentProc = new make_lib();
			currentProc.index = 18;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[18];
			currentProc = new make_lib();
			currentProc.index = 19;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[19];
			currentProc = new make_lib();
			currentProc.index = 20;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[20];
			currentProc = new make_lib();
			currentProc.index = 21;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[21];
			currentProc = new make_lib();
			currentProc.index = 22;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[22];
			// constants[22] holds "void", which is bound directly to a json procedure, so no index
			// is used up here.
			currentProc = json.BgL_voidzd2envzd2;
			evenv.BgL_definezd2primopz12zc0(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[23];
			currentProc = new make_lib();
			currentProc.index = 23;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[24];
			currentProc = new make_lib();
			currentProc.index = 24;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[25];
			currentProc = new make_lib();
			currentProc.index = 25;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[26];
			currentProc = new make_lib();
			currentProc.index = 26;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[27];
			currentProc = new make_lib();
			currentProc.index = 27;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[28];
			currentProc = new make_lib();
			currentProc.index = 28;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[29];
			// constants[29] holds "void?", which is also bound directly to a json procedure.
			currentProc = json.BgL_voidzf3zd2envz21;
			evenv.BgL_definezd2primopz12zc0(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[30];
			// constants[30] holds "append-21010", which is bound to the shared append procedure
			// with index 0. That is why the indices that follow restart at 29.
			currentProc = appendEnv;
			evenv.BgL_definezd2primopz12zc0(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[31];
			currentProc = new make_lib();
			currentProc.index = 29;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[32];
			currentProc = new make_lib();
			currentProc.index = 30;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[33];
			currentProc = new make_lib();
			currentProc.index = 31;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[34];
			currentProc = new make_lib();
			currentProc.index = 32;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[35];
			currentProc = new make_lib();
			currentProc.index = 33;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[36];
			currentProc = new make_lib();
			currentProc.index = 34;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[37];
			currentProc = new make_lib();
			currentProc.index = 35;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[38];
			currentProc = new make_lib();
			currentProc.index = 36;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[39];
			currentProc = new make_lib();
			currentProc.index = 37;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[40];
			currentProc = new make_lib();
			currentProc.index = 38;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[41];
			currentProc = new make_lib();
			currentProc.index = 39;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[42];
			currentProc = new make_lib();
			currentProc.index = 40;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[43];
			currentProc = new make_lib();
			currentProc.index = 41;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[44];
			currentProc = new make_lib();
			currentProc.index = 42;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[45];
			currentProc = new make_lib();
			currentProc.index = 43;
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
			currentSymbol = (symbol)constants[46];
			currentProc = new make_lib();
			currentProc.index = 44;
			// constants[46], the first word "parse-position>?", gets the highest index, 44.
			evenv.BgL_definezd2primopzd2refz12z12(currentSymbol, currentProc);
		}
		return unspecified.unspecified;
	}

	static {
		// The static block runs when the class loads, so these byte strings and appendEnv exist
		// before module initialization uses them.
		moduleName = foreign.jstring_to_bstring("__packrat_makelib");
		// The trailing space lets the last read end cleanly after the last symbol. Words are
		// listed in reverse order of their slots in the constants array.
		exportedNames = foreign.jstring_to_bstring("parse-position>? merge-parse-errors update-parse-position json-write parse-results-position top-parse-position json-vector->hashtable parse-result-error merge-result-errors parse-results-token-kind parse-results-next base-generator->results parse-result-semantic-value parse-error-messages packrat-check-base parse-result-successful? append-21010 void? parse-results-token-value parse-position-line packrat-or packrat-unless make-parse-position make-message-result void parse-position-column make-result json-hashtable->vector prepend-base parse-results-base parse-error? parse-position->string parse-position-file make-error-message make-expected-result parse-result-next make-error-expected parse-error-position json-read parse-result? results->result parse-error-expected prepend-semantic-value parse-results? parse-error-empty? packrat-check parse-position? ");
		pairNilName = foreign.jstring_to_bstring("pair-nil");
		appendProcName = foreign.jstring_to_bstring("&append-21010");
		// Setting index to 0 sends funcall2 and apply to the append routine. Arity 2 records how
		// many arguments it takes.
		appendEnv = new make_lib();
		appendEnv.index = 0;
		appendEnv.arity = 2;
	}

	/**
	 * Returns a new list holding l1's elements followed by l2. The cells of l1 are copied and l2
	 * is shared as the tail, not copied. The va argument is not read.
	 */
	private static Object BgL_z62appendzd221010zb0(procedure va, final Object l1, final Object l2) {
		// l1 must be a pair or nil. Anything else is raised as a type error that names the
		// procedure and the expected type. l2 is not checked.
		if (!(l1 instanceof pair) && l1 != nil.nil) {
			throw foreign.fail(error.BgL_typezd2errorzd2(foreign.BFALSE,
					foreign.BFALSE,
					appendProcName,
					pairNilName,
					l1),
					foreign.BFALSE,
					foreign.BFALSE);
		}
		// When l1 is nil the result is l2 itself, with no copying.
		if (l1 != nil.nil) {
			// A dummy head cell lets the loop attach every copied cell the same way. The result is
			// head.cdr, the first copy.
			final pair head = foreign.MAKE_PAIR(nil.nil, l2);
			Object prev = l1;
			pair curr = head;

			if (!(prev instanceof pair)) {
				return head.cdr;
			} else {
				while (true) {
					// Each copy starts with l2 as its cdr, so the last copy already ends in l2 and
					// needs no fix-up after the loop. For example, with l1 = (1 2) and l2 = (3),
					// the copies are (1 . (3)) and then (2 . (3)), which gives (1 2 3).
					final pair newl = foreign.MAKE_PAIR(((pair) prev).car, l2);
					// Links the new cell after the previous copy. The first time through, this
					// replaces the dummy head's cdr, which started as l2.
					curr.cdr = newl;
					prev = ((pair) prev).cdr;
					curr = newl;
					// The loop stops at the first cdr of l1 that is not a pair. For a proper list
					// that is nil.
					if (!(prev instanceof pair))
						return head.cdr;
				}
			}
		} else
			return l2;
	}

}
