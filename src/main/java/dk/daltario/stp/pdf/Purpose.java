package dk.daltario.stp.pdf;

//What a file is being picked for
enum Purpose {
  PickPDF,
  PickKeyFile,
}
