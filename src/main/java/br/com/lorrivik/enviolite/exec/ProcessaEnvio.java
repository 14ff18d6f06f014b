package br.com.lorrivik.enviolite.exec;

import br.com.lorrivik.enviolite.PropertyLoader;
import br.com.lorrivik.enviolite.logger.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Stack;

/**
 * Sends every file in the folder of the given file, starting one thread per file through
 * ProcessaEnvioFactory.
 */
public class ProcessaEnvio {
	
	/**
	 * The batching loop in processaRegra waits on lock. executaFactories waits on lock_size.
	 * removeFila wakes both through notificaLock.
	 */
	private static final Object lock = new Object();
	private static final Object lock_size = new Object();
	/** Enquanto esse parametro seja true a aplicação para de enviar e encerra o processo*/
	public static boolean cancelado = false;
	/**
	 * True while the counter raised by addFila is above zero.
	 */
	public static boolean started = false;
	
		
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	/**
	 * Método que vai obter os arquivos e disparar os Factorys para enviar os arquivos
	 * @param arquivo (Arquivo cuja pasta será processada)
	 * @param retorno (Retorno da operação)
	 * @return (true - Encerrouo processo, false, não executou)
	 */
	public static boolean processaRegra(File arquivo, EnvioRetorno retorno) throws Exception {
		
		// A missing file returns false before any folder is scanned.
		if(!arquivo.exists()){
			return false;
		}
		
		File dirLocal = arquivo.getAbsoluteFile().getParentFile();
		
		//Define a pasta na qual vai ser executado o processo
		File root = dirLocal;
        //----------------------------------------------------------------------------
		//Define se as subpastas também são percorridas
		boolean subpastas = false;
		
		Stack<ProcessaUtil.RecursiveFileListIterator> folderStack = new Stack<ProcessaUtil.RecursiveFileListIterator>();
		// subpastas is fixed to false here, so only the parent folder of arquivo is scanned.
		if (subpastas) {
			ProcessaUtil.RecursiveFileListIterator iterator = new ProcessaUtil.RecursiveFileListIterator(dirLocal, new ProcessaUtil.SomentePastas());
			folderStack.push(iterator);
		} else {
			folderStack.push(new ProcessaUtil.RecursiveFileListIterator(dirLocal));
		}
		
		//executa o processo enquanto ainda tiver files e level a subir ou descer
		while (folderStack != null && !folderStack.empty()) {
			//verifica o anterior
			ProcessaUtil.RecursiveFileListIterator it = folderStack.peek();
			
			File folder = it.getFolder();
			/**
			 * Se não tem pasta verifica o próximo
			 */
			if (folder == null) {
				continue;
			}
			
			//Só busca nas pasyas se isso estiver habilitado
			if (subpastas) {
				while (it.hasNext()) {
					Object proximo = it.next();
					if (proximo == null ) {
						continue;
					}
					if (proximo instanceof ProcessaUtil.RecursiveFileListIterator) {
						folderStack.push((ProcessaUtil.RecursiveFileListIterator) proximo);
					}
				}
			}
			
			//remove da fila para não acontecer de ficar na fila ou não processar a pasta
			folderStack.remove(it);
				
			//pegar todos os arquivos moverem ou tratar
			File files[] = null;
			// Passed into verificaSeTemArquivosParaExcluir as a one-element array. The scan below
			// repeats while pages[0] is 0 or more.
			long pages[] = {0};
			File listaArquivos[] = new File[1];
			
			//fica em loop até que zere os arquivos de um loop de varredura de pastas
			while (pages[0] >= 0) {
				
				//Se existir algum arquivo que precise ser excluito da pasta
				File temp[] = ProcessaUtil.verificaSeTemArquivosParaExcluir(folder.getAbsolutePath(), PropertyLoader.MASCARAEXCLUSAO, null, null, Logger.class, PropertyLoader.SUBPASTAS, pages, listaArquivos, false);
				
				//Obtém os arquivos a serem enviados
				files = ProcessaUtil.verificaSeTemArquivosParaEnviar(temp, folder.getAbsolutePath(), arquivo.getName(), Logger.class, false, null, null, null);
				
				//Só processa se existir arquivos
				if (files != null && files.length > 0) {
					if (files != null ) {
						//Se for pra compactar todos os arquivos em um so fazendo o zip em um único
						if(PropertyLoader.COMPACTFILE){
							// With COMPACTFILE set, all listed files are replaced by a single zip,
							// and only that zip is sent.
							File zip = ProcessaUtil.geraZipTodosArquivos(files, folder.getAbsolutePath());
							files = new File[]{zip};
						}
					}
					
					//ordena na ordem alfabetica
					Arrays.sort(files, new ProcessaUtil.FileComparator("Pelo nome do arquivo"));
					
					//Indica se algum arquivo foi processado
					boolean send = false;
					
					//Indica se os arquivos processados devem ser retirados da lista
					boolean lastServidor = false;
					
					//Contador de servidores
					int countServidores = 0;
					
					//Factories do Processo
					Stack<ProcessaEnvioFactory> factories = new Stack<ProcessaEnvioFactory>();
					
					//Define o maximo de envios ao mesmo tempo
					Integer arquivos = 1;
					//usado no parametro do payload
					PayloadUtil util = new PayloadUtil();
					// Every factory of this scan shares this util, so "S=1" goes in each payload
					// when SOBREPOR is set.
					if(PropertyLoader.SOBREPOR){
						util.add("S", "1");
					}
					//Define se é o primeiro arquivo
					boolean first = true;
					//Define se é o último arquivo
					boolean last = false;
					//Contador de arquivos percorridos
					int contador = 0;
					
					for (File file : files) {
						contador++;
						
						// contador also counts skipped entries, so last marks the final entry of
						// files, not the final file sent.
						if (contador == files.length) {
							last = true;
						}
						
						//Valida se é uma pasta
						if (file.isDirectory()) {
							//Retira o item da lista
							if (lastServidor) {
								files[contador - 1] = null;
							}
							continue;
						}
						
						//Caso seja hidden não processa o arquivo
						if (file.isHidden()) {
							//Retira o item da lista
							if (lastServidor) {
								files[contador - 1] = null;
							}
							continue;
						}
						
						//Não processa arquivos com 0 Bytes
						if (file.length() == 0) {
							//Retira o item da lista
							if (lastServidor) {
								files[contador - 1] = null;
							}
							continue;
						}
						
						send = true;
						
						Logger.log("Processando arquivo "+file.getName());
						
						if(file.exists()){
							StringBuilder novoNome = new StringBuilder(ProcessaUtil.fazRenomeio(file.getName(), PropertyLoader.RENOMEIO));
							
							StringBuilder nomeTemporario = new StringBuilder();
							nomeTemporario.append(novoNome);
							nomeTemporario.append("_");
							// Renamed name plus "_", the current millis and "temp". "a.txt" at
							// millis 123 gives "a.txt_123temp".
							nomeTemporario.append(System.currentTimeMillis());
							nomeTemporario.append("temp");
							
							//Passa o arquivo e o destino
							ProcessaEnvioFactory factory = new ProcessaEnvioFactory(file, novoNome.toString(), nomeTemporario.toString(), util, retorno);
							//Impede que o StringBuilder reserve espaço	em memória
							novoNome.setLength(0);
							nomeTemporario.setLength(0);
							novoNome = null;
							nomeTemporario = null;
							
							factories.push(factory);
							
							first = false;
							
							if (cancelado){
								Logger.log("Processo cancelado");
								break;
							}
							
							//A cada 40 arquivos executa as factories e aguarda a fila diminuir
							if(contador > 0 && contador % 40 == 0){
								// arquivos is 1, so executaFactories lets only one send be counted
								// at a time.
								executaFactories(factories, arquivos);
								while (getFila() >= 20) {
									synchronized (lock) {
										lock.wait(1000);
									}
								}
							}
							
							if (lastServidor) {
								files[contador-1] = null;
							}
							
						}
					}
					
					//Executa as factories restantes
					executaFactories(factories, arquivos);
	
					files = null;
					
					if (cancelado){
						// The flag is reset here, so the next call to processaRegra is not
						// cancelled from the start.
						cancelado = false;
						continue;
					}
					
				}// fim do if
			}// fim do while pra buscar arquivos na pasta
			folderStack = null;
		}// fim do while de pastas condicional
		
		return true;
	}//fecha metodo
	
	//Usado para contar o tamanho da fila de thread
	private static Integer TOTAL_EXECUTANDO = 0;

	/**
	 * All three counter methods are static synchronized and share the class monitor, so each
	 * update and read happens atomically.
	 */
	public synchronized static Integer getFila() {
		return TOTAL_EXECUTANDO;
	}

	public synchronized static void addFila() {
		++TOTAL_EXECUTANDO;
		started = true;
	}

	/**
	 * Wakes both waiting loops on every decrement. started drops back to false once the count
	 * reaches zero.
	 */
	public synchronized static void removeFila() {
		--TOTAL_EXECUTANDO;
		notificaLock();
		if(TOTAL_EXECUTANDO == 0){
			started = false;
		}
	}
	
	/**
	 * Executa cada uma das Factorys
	 * @param factories (FIla de factorys)
	 * @param maximoAoMesmoTempo (Maximo de Threads ao mesmo tempo)
	 */
	private static void executaFactories(Stack<ProcessaEnvioFactory> factories, Integer maximoAoMesmoTempo) {
		// Factories are taken oldest first through firstElement and removeElementAt(0), although
		// the container is a Stack.
		while (!factories.empty()) {
			ProcessaEnvioFactory factory = factories.firstElement();
			if (factory.isCancelled()) {
				factories.removeElementAt(0);
				continue;
			}
			
			while (getFila() >= maximoAoMesmoTempo) {
				try {
					synchronized (lock_size) {
						lock_size.wait(5000);
					}
				} catch (Exception e) {
					Logger.logStackTrace(e);
				}
			}
			
			// processa joins the thread it starts, so this returns only after that file's send
			// ends.
			factory.processa();
			// Removal comes after processa, so a factory is dropped only once its send has
			// finished.
			factories.removeElementAt(0);
			//Pequena pausa entre as execuções
			try {
				Thread.sleep(1l);
			} catch (Exception e) {}
		}// fim while do
	}

	/**
	 * Método para notificar os locks
	 */
	public static void notificaLock() {
		// Each notify sits in its own try, so a failure on one lock still lets the other be
		// notified.
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		try {
			synchronized (lock_size) {
				lock_size.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
}//fecha classe
