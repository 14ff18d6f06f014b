/*
 * Gathers fixed strings used across the application: Portuguese status and screen texts,
 * separators and padding, "@"-prefixed markers, file extensions, a charset name and a time
 * pattern. The class has only public static final String fields and no methods. Each field is a
 * compile-time constant, so classes that use one have its value inlined when compiled and must be
 * recompiled after a change.
 */
package br.com.lorrivik.enviolite.exec;

/**
 * Constantes de texto usadas pela aplicacao.
 */
public final class StringExporter {
	
	public static final String ANONIMO = "An\ufffdnimo";
	public static final String EMPTY = "";
	public static final String EDIE = "@EDIE";
	public static final String BREAK_LINE = "\n";
	public static final String BARRA = "/";
	public static final String SPACE = " ";
	public static final String S = "S";
	public static final String UNDERLINE = "_";
	/**
	 * BIG_SPACE, TRAFEGOU_COMP, TEMPO_GASTO, ESTIMATIVA and SEGUNDOS contain runs of spaces that
	 * count toward the length of any text joined from them.
	 */
	public static final String BIG_SPACE = "           ";
	public static final String BARRA_ESPACADA = " / ";
	public static final String ENVIO = "envio";
	public static final String RECEBE = "recebe";
	public static final String RECEBENDO = "RECEBENDO";
	public static final String PROCESSANDO_ARQUIVO = "Processando arquivo ";
	public static final String SELECIONE = "[Selecione]";
	public static final String MAIS_DETALHES = "Mais detalhes";
	public static final String RESUMIR = "Resumir";
	public static final String PAUSAR = "Pausar";
	public static final String CANCELAR = "Cancelar";
	public static final String REENVIAR = "Reenviar";
	public static final String CANCELADO = "CANCELADO";
	public static final String PERCENT = "%";
	public static final String ZERO = "0";
	/**
	 * Evaluates at compile time to "0%".
	 */
	public static final String ZERO_PERCENT = ZERO + PERCENT;
	public static final String EXIBINDO_PAGINA = "Exibindo p\ufffdgina ";
	public static final String DE_ESPACADO = " de ";
	public static final String NENHUM_ARQUIVO_ENCONTRADO = "Nenhum arquivo encontrado.";
	public static final String TRAFEGANDO = "Trafegando";
	public static final String TRAFEGOU = "Trafegou";
	public static final String TRAFEGOU_COMP = "         Trafegou ";
	public static final String ARQUIVOS = " arquivos.";
	public static final String ARQUIVO = " arquivo.";
	public static final String SEGUNDOS = "  segundos.";
	public static final String DOIS_PONTOS =":";
	public static final String MIN_REDUZIDO = " min";
	public static final String TEMPO_GASTO = "        Tempo gasto: ";
	public static final String ESTIMATIVA = "         Estimativa: ";
	public static final String FIM = "fim";
	public static final String ERRO = "Erro";
	public static final String ASCII = "ASCII";
	public static final String BINARIO = "Bin\ufffdrio";
	public static final String CLR = "clr";
	public static final String ARQUIVO_ENVIADO_COM_SUCESSO = "Arquivo enviado com sucesso!";
	public static final String ARQUIVO_RECEBIDO_SUCESSO = "Arquivo recebido com sucesso!";
	public static final String ENVIADO = "Enviado";
	public static final String RECEBIDO = "Recebido";
	/**
	 * A charset name accepted by the standard String and java.nio.charset APIs.
	 */
	public static final String ISO_88591 = "ISO-8859-1";
	public static final String EDIE_PART0 = "edie_part_0";
	/**
	 * These markers begin with "@", like EDIE. REN_CHAR is lowercase, so a case-sensitive
	 * comparison tells it apart from the others.
	 */
	public static final String REN_AUTO = "@AUTO";
	public static final String REN_BINA = "@BINA";
	public static final String REN_ASCI = "@ASCI";
	public static final String REN_XML = "@XML";
	public static final String REN_CHAR = "@char";
	public static final String TEMP = "temp";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ENVIO_DE = "Envio de ";
	public static final String FINALIZADO_COM_SUCESSO = " finalizado com sucesso.";
	public static final String RECEBENDO_ARQUIVO = "Recebendo arquivo ";
	public static final String RECEBEU_ARQUIVO_EM = "Recebeu arquivo em ";
	public static final String CHECKSUM_NAO_CONFERE = "Checksum n\ufffdo confere";
	/**
	 * The extensions include the leading dot, so they suit endsWith checks. WINDOWS is lowercase,
	 * so compare it with a lowercased value.
	 */
	public static final String EXT_BAT = ".bat";
	public static final String EXT_EXE = ".exe";
	public static final String EXT_PIF = ".pif";
	public static final String WINDOWS = "windows";
	/**
	 * A SimpleDateFormat pattern with 24-hour hours.
	 */
	public static final String HHMMSS = "HH:mm:ss";
	public static final String NA = "N/A";
	public static final String JAVA_LANG = "java.lang";

}
